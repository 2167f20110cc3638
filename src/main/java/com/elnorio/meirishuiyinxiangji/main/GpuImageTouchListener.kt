/*
 * Moves the activity's focus image to each touch-down point, asks the camera loader to focus, and
 * queues handler message 1, which hides the image 500 ms later.
 */
package com.elnorio.meirishuiyinxiangji.main

import android.view.MotionEvent
import android.view.View

import androidx.core.view.MotionEventCompat

import jp.co.cyberagent.android.gpuimage.GPUImageView

internal class GpuImageTouchListener(
    private val gpuImageView: GPUImageView,
    private val activity: MainActivity
) : View.OnTouchListener {
    @Suppress("UNUSED_PARAMETER")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // 80 dp in pixels; at density 3, w is 240, so a tap at (500, 600) puts the image at (380,
        // 480).
        val w = 80 * gpuImageView.resources.displayMetrics.density
        when (MotionEventCompat.getActionMasked(event)) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                activity.imgFocus.x = x - w / 2
                activity.imgFocus.y = y - w / 2
                activity.imgFocus.visibility = View.VISIBLE
                activity.cameraLoader.triggerFocusArea()
                activity.camera2Handler.sendEmptyMessageDelayed(1, 500)
                return false
            }
            else -> return false
        }
    }
}
