/*
 * Declares a view model with no members beyond those AbsViewModel provides.
 */
package com.elnorio.meirishuiyinxiangji.marker

import com.sybeza.base.AbsViewModel

class MarkerViewModel : AbsViewModel() {
}
