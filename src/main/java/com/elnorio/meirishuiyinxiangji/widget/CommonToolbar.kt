/*
 * A horizontal LinearLayout that inflates layout_common_toolbar and wires up its back, title and
 * right-side controls. Taps on back and title run lambdas the caller stores in fields. With no
 * back lambda set, a back tap finishes the top activity from ActivityStackManager; with no title
 * lambda, a title tap does nothing. The right text and right image views are cached in initView,
 * which both constructors run, so the right-side setters can be used as soon as the view exists.
 */
package com.elnorio.meirishuiyinxiangji.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elnorio.meirishuiyinxiangji.R
import com.sybeza.base.ActivityStackManager

/**
 *@name: CommonToolbar
 */
class CommonToolbar : LinearLayout {
    /**
     * When null, a back tap falls back to finishing the top activity.
     */
    private var backClickFun: (() -> Unit)? = null

    private var titleClickFun: (() -> Unit)? = null

    /**
     * Passes null attributes so views built in code and views inflated from XML both reach
     * initView.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        orientation = HORIZONTAL
        initView()
    }

    fun setBackClickFun(backClickFun: () -> Unit) {
        this.backClickFun = backClickFun
    }

    fun setTitleClickFun(titleClickFun: () -> Unit) {
        this.titleClickFun = titleClickFun
    }

    private fun initView() {
        // Inflating with this as root attaches the children to the toolbar; the lookups below need
        // this to happen first.
        LayoutInflater.from(context).inflate(R.layout.layout_common_toolbar, this)

        findViewById<ImageView>(R.id.image_tool_bar_back).setOnClickListener {
            // The field is read at tap time, so a handler set after construction still takes
            // effect.
            if (backClickFun != null) {
                backClickFun!!()
            } else {
                ActivityStackManager.getTopActivity()?.finish()
            }

        }

        findViewById<TextView>(R.id.text_tool_bar_title).setOnClickListener {
            if (titleClickFun != null) {
                titleClickFun!!()
            }
        }
        // Assigning here, ahead of the lateinit declarations below, is safe, since lateinit
        // properties have no initializer that could overwrite these values later.
        rightText = findViewById(R.id.text_tool_bar_right)
        rightImageView = findViewById(R.id.text_tool_bar_right_image)
    }

    private lateinit var rightText: TextView
    private lateinit var rightImageView: ImageView

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.text_tool_bar_title).text = title
    }

    /**
     * A null text keeps the current label and only replaces the click handler; each call replaces
     * the previous listener.
     */
    fun setRightText(onClick: () -> Unit, text: String? = null) {
        text?.apply {
            rightText.text = this
        }
        rightText.setOnClickListener {
            onClick()
        }
    }

    /**
     * The textSize setter takes scaled pixels (sp), so 14 means 14sp.
     */
    fun setRighTextSize(size: Int) {
        rightText.textSize = size.toFloat()
    }

    /**
     * colorRes is a color resource id resolved through ContextCompat, not a raw ARGB value.
     */
    fun setRighTextColor(colorRes: Int) {
        rightText.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setDividerGone(){
        findViewById<View>(R.id.divider).visibility = View.GONE
    }

    /**
     * A null id keeps the current picture; despite the parameter name, the id is set as the image
     * source, not the background.
     */
    fun setRightImage(onClick: () -> Unit, backgroundResId: Int? = null) {
        backgroundResId?.apply {
            rightImageView.setImageResource(this)
        }
        rightImageView.setOnClickListener {
            onClick()
        }
    }

    fun setTitleColor(colorRes: Int) {
        findViewById<TextView>(R.id.text_tool_bar_title).setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * Changes only the back icon; the back tap behavior stays as set.
     */
    fun setLeftImageDrawable(drawableRed : Int){
        findViewById<ImageView>(R.id.image_tool_bar_back).setImageResource(drawableRed)
    }
}
