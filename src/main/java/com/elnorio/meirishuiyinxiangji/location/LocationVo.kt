/*
 * Holds a location name plus an optional custom-location row, which defaults to null.
 */
package com.elnorio.meirishuiyinxiangji.location

import com.elnorio.meirishuiyinxiangji.db.CustomLocationEntity

data class LocationVo(
    val locationName: String,
    val customLocationEntity: CustomLocationEntity? = null
)
