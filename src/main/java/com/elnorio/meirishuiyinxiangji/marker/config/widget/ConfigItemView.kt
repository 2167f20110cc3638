/*
 * Settings row that inflates its own layout with a title, content text, on/off switch, divider and
 * optional images. Each setter looks its child view up by id on every call, so callers hold only
 * this view. Switch changes reach the owner through one optional callback, and the image methods
 * move the content column's end constraint so its text stops before the trailing image.
 */
package com.elnorio.meirishuiyinxiangji.marker.config.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.elnorio.meirishuiyinxiangji.R
import com.sybeza.util.getColorByString

class ConfigItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0) : FrameLayout(context,attributeSet,defStyleAttr) {

    /**
     * Null until setCheckedChangeListener is called; toggles before then are dropped, and passing
     * null detaches the owner.
     */
    private var switchCheckListener: ((isCheck: Boolean)-> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_config_item_view,this)
        initListener()
    }

    fun setTitle(titleContent: String) {
        findViewById<TextView>(R.id.title).text = titleContent
    }

    fun setContent(contentData: String) {
        findViewById<TextView>(R.id.content).text = contentData
    }

    /**
     * CompoundButton fires its change listener only when the checked state actually changes, so
     * this also invokes the owner's callback if one is set.
     */
    fun setSwitchStatus(checked: Boolean) {
        findViewById<SwitchCompat>(R.id.on_off).isChecked = checked
    }

    fun setCheckedChangeListener(listener: ((Boolean)-> Unit)?) {
        switchCheckListener = listener
    }

    fun setDividerGone() {
        findViewById<View>(R.id.divider).visibility = View.GONE
    }

    /**
     * Shows the icon, ends the content column at the icon's start, and reassigns layoutParams so
     * the constraint change is applied; a null tintColor applies no tint.
     */
    fun setImagePictureDrawable(resId: Int, tintColor: String?) {
        findViewById<ImageView>(R.id.imgPicture).visibility = View.VISIBLE
        val linearLayoutParams = findViewById<LinearLayout>(R.id.linearContent).layoutParams as ConstraintLayout.LayoutParams
        linearLayoutParams.endToStart = R.id.imgPicture
        findViewById<LinearLayout>(R.id.linearContent).layoutParams = linearLayoutParams
        findViewById<ImageView>(R.id.imgPicture).setBackgroundResource(resId)
        tintColor?.let {
            findViewById<ImageView>(R.id.imgPicture).backgroundTintList = ColorStateList.valueOf(it.getColorByString())
        }
    }

    fun setImgRightPictureVisible() {
        findViewById<ImageView>(R.id.img_right_picture).visibility = View.VISIBLE
    }

    fun setImgRightPictureColor(colorString: String) {
        findViewById<ImageView>(R.id.img_right_picture).setColorFilter(colorString.getColorByString())
    }

    /**
     * Hides the trailing image and stretches the content column to the row's end instead.
     */
    fun setRightImgGone() {
        findViewById<ImageView>(R.id.img_right).visibility = View.GONE
        val linearLayoutParams = findViewById<LinearLayout>(R.id.linearContent).layoutParams as ConstraintLayout.LayoutParams
        // Clearing endToStart lets endToEnd pin the content to the root.
        linearLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
        linearLayoutParams.endToEnd = R.id.configItemRootView
        findViewById<LinearLayout>(R.id.linearContent).layoutParams = linearLayoutParams
    }

    /**
     * Bound once at inflation and reads the field on each change, so swapping the callback needs
     * no rebinding.
     */
    private fun initListener() {
        findViewById<SwitchCompat>(R.id.on_off).setOnCheckedChangeListener { _, isCheck ->
            switchCheckListener?.invoke(isCheck)
        }
    }
}
