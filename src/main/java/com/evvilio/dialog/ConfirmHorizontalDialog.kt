/*
 * Shows a confirmation dialog with a title, a message and two side-by-side buttons, with labels
 * and optional callbacks taken from the constructor. initDialog first calls the base setup, then
 * copies the stored strings into the layout's views. It then shows the close image only when a
 * resource is given, applies the title style and finally wires the click listeners. Each button
 * dismisses the dialog before running its callback, and the close image only dismisses.
 */
package com.evvilio.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evvilio.R
import com.sybeza.widget.AbsDialog
import com.sybeza.widget.shapeview.ShapeButton

/**
 * 水平按钮
 */
class ConfirmHorizontalDialog(context: Context,
                              private val title:String,
                              private val content:String,
                              private val leftBtnContent:String,
                              private val rightBtnContent:String,
                              private val imgCloseSrc:Int? = null,
                              private val leftBtnFun:(()->Unit)? = null,
                              private val rightBtnFun:(()->Unit)? = null,
                              private val titleStyle:Int = R.style.ConfirmDialogTitleStyle) : AbsDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_horizontal_confirm

    override fun getWidthRatio(): Float = 0.8f

    override fun cancelable(): Boolean = false

    override fun canceledOnTouchOutside(): Boolean = false

    override fun initDialog() {
        super.initDialog()
        findViewById<TextView>(R.id.textConfirmDialogTitle).text = title
        findViewById<TextView>(R.id.textConfirmDialogContent).text = content
        findViewById<ShapeButton>(R.id.btnConfirmDialogLeft).text = leftBtnContent
        findViewById<ShapeButton>(R.id.btnConfirmDialogRight).text = rightBtnContent
        // The image resource and visibility are set only when imgCloseSrc is non-null. Otherwise
        // the close image keeps whatever visibility the layout gives it, though its click listener
        // is still attached below.
        imgCloseSrc?.let {
            findViewById<ImageView>(R.id.imgConfirmDialogClose).setImageResource(it)
            findViewById<ImageView>(R.id.imgConfirmDialogClose).visibility = View.VISIBLE
        }
        // This applies titleStyle as the title's text appearance after the title text is set. The
        // default is R.style.ConfirmDialogTitleStyle.
        findViewById<TextView>(R.id.textConfirmDialogTitle).setTextAppearance(context, titleStyle)
        initListener()
    }

    private fun initListener(){
        // dismiss() is called before the callback, so the callback runs once dismissal has been
        // requested. A null leftBtnFun or rightBtnFun makes that button only close the dialog.
        findViewById<ShapeButton>(R.id.btnConfirmDialogLeft).setOnClickListener {
            dismiss()
            leftBtnFun?.invoke()
        }
        findViewById<ShapeButton>(R.id.btnConfirmDialogRight).setOnClickListener {
            dismiss()
            rightBtnFun?.invoke()
        }
        findViewById<ImageView>(R.id.imgConfirmDialogClose).setOnClickListener {
            dismiss()
        }
    }
}
