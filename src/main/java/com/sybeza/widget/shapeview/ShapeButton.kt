/*
 * A centred, clickable text view whose background is a GradientDrawable built once in init from
 * the ShapeButton attributes. Those attributes set the shape, a solid fill or two-colour gradient,
 * some or all rounded corners, an optional stroke, and elevation.
 */
package com.sybeza.widget.shapeview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.sybeza.R

/**
 * A button drawn with the shape attributes of ShapeConstraintLayout (shapeMode, fill, stroke, corners, gradient, elevation).
 */
class ShapeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        isClickable = true
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeButton)
        val startColor = typedArray.getColor(R.styleable.ShapeButton_shapeStartColor, Color.WHITE)
        val endColor = typedArray.getColor(R.styleable.ShapeButton_shapeEndColor, Color.WHITE)
        val radius = typedArray.getDimensionPixelSize(R.styleable.ShapeButton_shapeCornerRadius, 0).toFloat()
        // cornerRadii holds an x,y pair per corner, in the same order as the flags, so index/2
        // picks the flag. For example, 3 rounds the top two corners: [r,r,r,r,0,0,0,0].
        val corners = typedArray.getInt(R.styleable.ShapeButton_shapeCornerPosition, -1)
        background = GradientDrawable().apply {
            // Used as a GradientDrawable shape constant: 0 rectangle, 1 oval, 2 line, 3 ring.
            shape = typedArray.getInt(R.styleable.ShapeButton_shapeMode, 0)
            // White is the "unset" value, so a gradient needs both colours set and non-white; red
            // to white, for example, falls back to the fill colour.
            if (startColor == Color.WHITE || endColor == Color.WHITE) {
                setColor(typedArray.getColor(R.styleable.ShapeButton_shapeFillColor, Color.WHITE))
            } else {
                colors = intArrayOf(startColor, endColor)
                // Any other value keeps GradientDrawable's top-to-bottom default.
                if (typedArray.getInt(R.styleable.ShapeButton_shapeOrientation, 0) == 1) orientation = GradientDrawable.Orientation.LEFT_RIGHT
            }
            // Corner flags: top-left 1, top-right 2, bottom-right 4, bottom-left 8; -1 rounds all four.
            if (corners == -1) cornerRadius = radius else cornerRadii = FloatArray(8) { if (corners and (1 shl (it / 2)) != 0) radius else 0f }
            // A colour of 0 means no stroke.
            val strokeColor = typedArray.getColor(R.styleable.ShapeButton_shapeStrokeColor, 0)
            if (strokeColor != 0) setStroke(typedArray.getDimensionPixelSize(R.styleable.ShapeButton_shapeStrokeWidth, 0), strokeColor)
        }
        // -1 leaves the view's own elevation alone; 0 sets it to zero.
        typedArray.getDimensionPixelSize(R.styleable.ShapeButton_shapeElevation, -1).let { if (it != -1) elevation = it.toFloat() }
        typedArray.recycle()
    }
}
