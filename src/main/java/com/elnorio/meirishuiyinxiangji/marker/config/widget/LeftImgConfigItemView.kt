/*
 * Plainer settings row that inflates a layout with a left image, a title and content text; each
 * setter looks its child up by id per call, and there is no switch or callback.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R

class LeftImgConfigItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0) : FrameLayout(context,attributeSet,defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_left_img_config_item_view,this)
    }

    fun setTitle(titleContent: String) {
        findViewById<TextView>(R.id.title).text = titleContent
    }

    fun setContent(contentData: String) {
        findViewById<TextView>(R.id.content).text = contentData
    }

    /**
     * Sets the image content, unlike ConfigItemView.setImagePictureDrawable, which sets the
     * background.
     */
    fun setLeftImgRes(drawableResId: Int) {
        findViewById<ImageView>(R.id.img).setImageResource(drawableResId)
    }
}
