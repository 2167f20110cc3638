/*
 * Resolves strings, colors and drawables against the application context from ConfigSingleton, so
 * callers need no Context of their own.
 */
package com.sybeza.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.sybeza.ConfigSingleton

fun getStringRes(stringResId: Int): String = ConfigSingleton.appContext.getString(stringResId)

fun getColorRes(colorResId: Int): Int = ContextCompat.getColor(ConfigSingleton.appContext, colorResId)

fun getColorByString(colorString: String): Int = Color.parseColor(colorString)

fun getDrawableRes(drawableRes: Int): Drawable? = ContextCompat.getDrawable(ConfigSingleton.appContext, drawableRes)

fun tintDrawable(drawableResId: Int, tintColor: Int): Drawable? {
    val drawable = getDrawableRes(drawableResId)
    drawable?.let {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource. A missing drawable returns null.
        val wrappedDrawable = DrawableCompat.wrap(it).mutate()
        DrawableCompat.setTint(wrappedDrawable, tintColor)
        return wrappedDrawable
    } ?: return null
}
