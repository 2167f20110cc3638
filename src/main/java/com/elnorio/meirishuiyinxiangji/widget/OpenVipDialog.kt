/*
 * A centered dialog with a close button and two action buttons, using a width ratio of 0.8. The
 * close button only dismisses the dialog. Each action button dismisses it first and then runs the
 * lambda the caller passed in, one to open the membership and one to watch an ad.
 */
package com.elnorio.meirishuiyinxiangji.widget

import android.content.Context
import android.view.Gravity
import android.widget.ImageView

import com.elnorio.meirishuiyinxiangji.R
import com.sybeza.widget.AbsDialog
import com.sybeza.widget.shapeview.ShapeButton

/**
 *@name: OpenVipDialog
 */
class OpenVipDialog(context: Context, private val openVipFun: () -> Unit,private val seeAdFun : () -> Unit) : AbsDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_open_vip
    }

    override fun initDialog() {
        super.initDialog()
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismiss()
        }

        findViewById<ShapeButton>(R.id.btn_open_vip).setOnClickListener {
            // Dismissing before the callback lets the callback open another screen or dialog
            // without this one staying up.
            dismiss()
            openVipFun()
        }

        findViewById<ShapeButton>(R.id.btn_see_ad).setOnClickListener {
            dismiss()
            seeAdFun()
        }

    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }
}
