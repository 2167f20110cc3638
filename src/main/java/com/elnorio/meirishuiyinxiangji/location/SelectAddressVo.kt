/*
 * Pairs an address type with the AddressBean it applies to.
 */
package com.elnorio.meirishuiyinxiangji.location

import com.elnorio.meirishuiyinxiangji.marker.AddressBean

data class SelectAddressVo(val addressType: AddressType, val addressBean: AddressBean)
