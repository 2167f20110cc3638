/*
 * Base for dialogs: onCreate sets the layout and the cancel rules. It then gives the window a
 * transparent background, a size taken from the screen and the ratio hooks, and a gravity.
 * initDialog is called last, when the views exist.
 */
package com.sybeza.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.sybeza.R
import com.sybeza.util.getScreenSize

/**
 * 基础Dialog: the window takes getWidthRatio / getHeightRatio of the screen (wrap content where not given).
 */
abstract class AbsDialog(context: Context, themeResId: Int = R.style.BaseDialogStyle) : Dialog(context, themeResId) {

    abstract fun getLayoutId(): Int

    /** 0 keeps the width wrapping its content. */
    open fun getWidthRatio(): Float = 0f

    /** null keeps the height wrapping its content. */
    open fun getHeightRatio(): Float? = null

    open fun getGravity(): Int = Gravity.CENTER

    open fun cancelable(): Boolean = true

    open fun canceledOnTouchOutside(): Boolean = true

    open fun initDialog() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setCancelable(cancelable())
        setCanceledOnTouchOutside(canceledOnTouchOutside())
        window?.let { window ->
            val screenSize = getScreenSize()
            val widthRatio = getWidthRatio()
            // Only the layout's own background shows, not the theme's window background.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a screen 1080 px wide with a width ratio of 0.8 gives 864 px. A width
            // ratio of 0 or below, or a null height ratio, keeps wrap content.
            window.setLayout(
                if (widthRatio > 0) (screenSize.width * widthRatio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT,
                getHeightRatio()?.let { (screenSize.height * it).toInt() } ?: ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(getGravity())
        }
        initDialog()
    }
}
