/*
 * Shows a confirmation dialog from the vertical layout, with the confirm action on a ShapeButton
 * and the cancel action on a plain TextView. initDialog sets the four texts and then wires the
 * listeners. Both callbacks are required, and each runs right after dismiss(). show() also hands
 * the content TextView to the optional onShowFun, so the caller can adjust the message view once
 * the dialog is shown.
 */
package com.evvilio.dialog

import android.content.Context
import android.widget.TextView
import com.evvilio.R
import com.sybeza.widget.AbsDialog
import com.sybeza.widget.shapeview.ShapeButton

/** 竖直按钮的确定弹窗 */
class ConfirmVerticalDialog(context: Context, private val title: String,
                            private val content: String,
                            private val confirmText: String,
                            private val cancelText: String,
                            private val confirmFun: () -> Unit, private val cancelFun: () -> Unit,
                            private val onShowFun:((contentTextView: TextView) -> Unit)? = null): AbsDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_vertical_confirm

    override fun getWidthRatio(): Float =  0.8f

    override fun cancelable(): Boolean = false

    override fun canceledOnTouchOutside(): Boolean = false

    override fun initDialog() {
        super.initDialog()
        findViewById<TextView>(R.id.textVerticalConfirmDialogTitle).text = title
        findViewById<TextView>(R.id.textVerticalConfirmDialogContent).text = content
        findViewById<TextView>(R.id.textVerticalConfirmDialogCancel).text = cancelText
        findViewById<ShapeButton>(R.id.btnVerticalConfirmDialogConfirm).text = confirmText
        initListener()
    }

    private fun initListener(){
        findViewById<ShapeButton>(R.id.btnVerticalConfirmDialogConfirm).setOnClickListener {
            dismiss()
            confirmFun.invoke()
        }
        // Cancel is looked up as a TextView, not a ShapeButton, so the layout id must stay on a
        // TextView-compatible view.
        findViewById<TextView>(R.id.textVerticalConfirmDialogCancel).setOnClickListener {
            dismiss()
            cancelFun.invoke()
        }
    }

    /**
     * onShowFun runs only after super.show() returns. When it is null, this behaves exactly like
     * the base show().
     */
    override fun show() {
        super.show()
        onShowFun?.invoke(findViewById(R.id.textVerticalConfirmDialogContent))
    }
}
