/*
 * Paints a ConstraintLayout's background from layout attributes rather than from a drawable
 * resource. The constructor reads the attributes once into private fields. Each measure pass then
 * copies those fields onto a single lazily created GradientDrawable, installs it as the background
 * and applies elevation. getCornerRadiusByPosition and containsFlag turn the corner bit mask into
 * the eight-value radii array the drawable takes.
 */
package com.sybeza.widget.shapeview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.sybeza.R

class ShapeConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val gradientDrawableShape by lazy { GradientDrawable() }
    private var shapeMode = 0
    private var fillColor = 0
    private var strokeColor = 0
    private var strokeWidth = 0
    private var shapeCornerRadius = 0
    /**
     * A value of -1 means no mask was given, so every corner uses shapeCornerRadius; otherwise the
     * value is an OR of the companion flags.
     */
    private var cornerPosition = -1
    private var startColor = 0
    private var endColor = 0
    private var gradientOrientation = 0
    /**
     * A value of -1 means no elevation was set, so the view's own elevation is left as it is.
     */
    private var elevationSize = -1

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeConstraintLayout)
        shapeMode = typedArray.getInt(R.styleable.ShapeConstraintLayout_shapeMode, 0)
        fillColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_shapeFillColor, Color.WHITE)
        strokeColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_shapeStrokeColor, 0)
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ShapeConstraintLayout_shapeStrokeWidth, 0)
        shapeCornerRadius = typedArray.getDimensionPixelSize(R.styleable.ShapeConstraintLayout_shapeCornerRadius, 0)
        cornerPosition = typedArray.getInt(R.styleable.ShapeConstraintLayout_shapeCornerPosition, -1)
        startColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_shapeStartColor, Color.WHITE)
        endColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_shapeEndColor, Color.WHITE)
        gradientOrientation = typedArray.getColor(R.styleable.ShapeConstraintLayout_shapeOrientation, 0)
        elevationSize = typedArray.getDimensionPixelSize(R.styleable.ShapeConstraintLayout_shapeElevation, -1)
        // Recycling is safe here because every value has already been copied into a field.
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // This runs on every measure pass after super has sized the view, so the same drawable is
        // reconfigured and reassigned each time.
        gradientDrawableShape.apply {
            // White is both the default and the "unset" signal, so if either end is white the
            // gradient is skipped and fillColor is used instead.
            if (startColor == Color.WHITE || endColor == Color.WHITE) {
                setColor(fillColor)
            } else {
                colors = intArrayOf(startColor, endColor)
                // 0: top to bottom, 1: left to right
                when (gradientOrientation) {
                    0 -> orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    1 -> orientation = GradientDrawable.Orientation.LEFT_RIGHT
                }
            }

            when (shapeMode) {
                0 -> shape = GradientDrawable.RECTANGLE
                1 -> shape = GradientDrawable.OVAL
                2 -> shape = GradientDrawable.LINE
                3 -> shape = GradientDrawable.RING
            }


            if (cornerPosition == -1) {
                cornerRadius = shapeCornerRadius.toFloat()
            } else {
                cornerRadii = getCornerRadiusByPosition()
            }

            // The stroke color defaults to 0, so no stroke is drawn unless a color is set.
            if (strokeColor != 0) setStroke(strokeWidth, strokeColor)
        }

        background = gradientDrawableShape

        if (elevationSize != -1) {
            elevation = elevationSize.toFloat()
        }
    }

    /**
     * Builds x,y radius pairs in the order top-left, top-right, bottom-right, bottom-left. For
     * example, cornerPosition 5 (TOP_LEFT or BOTTOM_RIGHT) with radius 12 gives
     * [12,12,0,0,12,12,0,0].
     */
    private fun getCornerRadiusByPosition(): FloatArray {
        val radius = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        val cornerRadius = shapeCornerRadius.toFloat()
        if (containsFlag(cornerPosition, TOP_LEFT)) {
            radius[0] = cornerRadius
            radius[1] = cornerRadius
        }
        if (containsFlag(cornerPosition, TOP_RIGHT)) {
            radius[2] = cornerRadius
            radius[3] = cornerRadius
        }
        if (containsFlag(cornerPosition, BOTTOM_RIGHT)) {
            radius[4] = cornerRadius
            radius[5] = cornerRadius
        }
        if (containsFlag(cornerPosition, BOTTOM_LEFT)) {
            radius[6] = cornerRadius
            radius[7] = cornerRadius
        }
        return radius
    }

    /**
     * 位置数值是 四个数字 按位或  的值，判断是否包含这个值
     */
    private fun containsFlag(flagSet: Int, flag: Int) = flagSet or flag == flagSet

    /**
     * The flags are distinct powers of two, so corners combine into one Int by bitwise OR.
     * containsFlag is true only when OR-ing in the flag leaves the set unchanged: 5 or 2 is 7, so
     * TOP_RIGHT is absent from 5.
     */
    private companion object {
        const val TOP_LEFT = 1
        const val TOP_RIGHT = 2
        const val BOTTOM_RIGHT = 4
        const val BOTTOM_LEFT = 8
    }
}
