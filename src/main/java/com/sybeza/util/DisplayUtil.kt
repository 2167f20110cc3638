/*
 * Converts dp and sp values to pixels and reports the screen size, using the application context
 * held by ConfigSingleton. Each converter reads density (for dp) or scaledDensity (for sp) at call
 * time, so results follow the current configuration. Each converter adds 0.5 to the product, and
 * the Int versions then truncate. getScreenSize chooses between window metrics and the default
 * display based on an SDK check.
 */
package com.sybeza.util

import android.content.Context
import android.util.Size
import android.graphics.Point
import android.graphics.Rect
import android.view.Display
import android.view.WindowManager
import android.view.WindowMetrics
import com.sybeza.ConfigSingleton

fun dp2px(dpValue: Float): Int {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.density
    // Adding 0.5 before toInt rounds a positive result to the nearest pixel: with density 2.75, 10
    // dp gives 27.5 + 0.5 = 28.0, which becomes 28 px.
    return (dpValue * scale + 0.5f).toInt()
}

fun dp2px(dpValue: Int): Int {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}

fun dp2pxFloat(dpValue: Float): Float {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.density
    return dpValue * scale + 0.5f
}

fun dp2pxFloat(dpValue: Int): Float {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.density
    return dpValue * scale + 0.5f
}

/**
 * Scales by scaledDensity, which follows the user's font size setting.
 */
fun sp2px(spValue: Float): Int {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.scaledDensity
    return (spValue * scale + 0.5f).toInt()
}

fun sp2px(spValue: Int): Int {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.scaledDensity
    return (spValue * scale + 0.5f).toInt()
}

fun sp2pxFloat(spValue: Int): Float {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.scaledDensity
    return spValue * scale + 0.5f
}

fun sp2pxFloat(spValue: Float): Float {
    val scale = ConfigSingleton.appContext.resources.displayMetrics.scaledDensity
    return spValue * scale + 0.5f
}

@Suppress("DEPRECATION", "KotlinConstantConditions")
fun getScreenSize(): Size {
    val windowManager: WindowManager = ConfigSingleton.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size: Size
    // When this check passes, the size is the current window's bounds from WindowMetrics.
    // Otherwise the deprecated Display.getSize fills a Point, which is why DEPRECATION is
    // suppressed.
    if (isSdkAfterAndroidR()) {
        val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
        val bounds: Rect = windowMetrics.bounds
        size = Size(bounds.width(), bounds.height())
    } else {
        val display: Display = windowManager.defaultDisplay
        val sizePoint = Point()
        display.getSize(sizePoint)
        size = Size(sizePoint.x, sizePoint.y)
    }
    return size
}
