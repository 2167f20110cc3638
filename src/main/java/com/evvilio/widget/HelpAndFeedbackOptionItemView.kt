/*
 * Inflates a fixed row layout into this LinearLayout and fills its left and right text views from
 * the leftText and rightText XML attributes, using empty text when an attribute is missing.
 * Calling hideDiver afterwards hides the layout's divider.
 */
package com.evvilio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.evvilio.R

/**
 * 帮助与反馈选项条目，左右文字由 leftText / rightText 属性设置
 */
class HelpAndFeedbackOptionItemView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet
) : LinearLayout(context, attributes) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_help_and_feedback_option_item_view, this)
        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.HelpAndFeedbackOptionItemView)
        val leftText = typedArray.getString(R.styleable.HelpAndFeedbackOptionItemView_leftText) ?: ""
        // findViewById finds these views only because the inflate call above has already attached
        // the layout to this view.
        val textLeft = findViewById<TextView>(R.id.textLeft)
        textLeft.text = leftText
        val rightText = typedArray.getString(R.styleable.HelpAndFeedbackOptionItemView_rightText) ?: ""
        val textRight = findViewById<TextView>(R.id.textRight)
        textRight.text = rightText
        typedArray.recycle()
    }

    fun hideDiver(){
        val divider = findViewById<View>(R.id.divider)
        divider.visibility = GONE
    }
}
