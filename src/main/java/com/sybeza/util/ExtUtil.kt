/*
 * Receiver forms of top-level helpers; each passes its receiver as the first argument to the
 * same-named function.
 */
package com.sybeza.util

import android.widget.ImageView

fun String.showToast() = showToast(this)

fun String.getColorByString(): Int = getColorByString(this)

fun Int.dp2px(): Int = dp2px(this)

fun ImageView.loadNetImageCircle(url: String?, placeholderRes: Int = 0, errorRes: Int = 0) =
    loadNetImageCircle(this, url, placeholderRes, errorRes)
