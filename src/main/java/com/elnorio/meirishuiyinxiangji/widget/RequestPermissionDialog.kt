/*
 * A dialog that reports itself as neither cancelable nor canceled on an outside touch, so the user
 * has to choose cancel or confirm. Both buttons dismiss it, run the lambda the caller passed in,
 * and call updateShowRequestPermissionDialog. Cancel calls that update before its lambda, while
 * confirm calls it after.
 */
package com.elnorio.meirishuiyinxiangji.widget

import android.content.Context
import android.view.View

import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.updateShowRequestPermissionDialog
import com.sybeza.widget.AbsDialog

/**
 *@name: RequestPermissionDialog
 */
class RequestPermissionDialog(context: Context, private val cancelFun: () -> Unit,private val confirmFun : () -> Unit) : AbsDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_request_permission
    }

    override fun initDialog() {
        super.initDialog()

        findViewById<View>(R.id.text_cancel).setOnClickListener {
            dismiss()
            updateShowRequestPermissionDialog()
            cancelFun()
        }

        findViewById<View>(R.id.text_confirm).setOnClickListener {
            dismiss()
            confirmFun()
            // Because this follows confirmFun, the update runs only once confirmFun has returned
            // normally.
            updateShowRequestPermissionDialog()
        }
    }

    override fun getWidthRatio(): Float {
        return 0.85f
    }

    override fun canceledOnTouchOutside(): Boolean {
        return false
    }

    override fun cancelable(): Boolean {
        return false
    }
}
