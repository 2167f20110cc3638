/*
 * Base for watermark views: subclasses report their type and category and may override the no-op
 * config and address-format hooks. screenshot copies the first child into a Bitmap.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

abstract class BaseMarkView(context: Context) : FrameLayout(context, null, 0) {


    /**
     * @return 当前View对应的标记类型
     */
      abstract fun getMarkType(): MarkType

    /**
     * @return 水印的分类 如：日常 工作 天气 等等
     */
    open fun getMarkCategory(): MarkCategory {
        return MarkCategory.WORK
    }



    /**
     * 更新所有水印配置选项
     */
    open fun updateConfig() {

    }



    val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(context)


    open fun updateAddressFormat(addressFormat: Int) {

    }


    /**
     * 视图截屏
     */
    fun screenshot(): Bitmap {
        // Assumes at least one child exists. The cache bitmap is copied because it is released
        // once caching is turned off.
        val view: View = getChildAt(0)
        view.isDrawingCacheEnabled = true
        var bitmap = view.drawingCache
        bitmap = Bitmap.createBitmap(bitmap)
        view.isDrawingCacheEnabled = false
        return bitmap
    }


}
