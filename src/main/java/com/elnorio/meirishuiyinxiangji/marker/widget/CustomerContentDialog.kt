/*
 * Collects one line of free text in a dialog that reports its outcome through three callbacks.
 * initDialog fills in the title and wires the close, cancel and confirm buttons, while show copies
 * sourceContent into the edit field each time the dialog opens. Confirm calls resetFun for empty
 * text or confirmFun for text within maxLength, and longer text keeps the dialog open. Close and
 * cancel both dismiss and return preIsChecked through cancelFun.
 */
package com.elnorio.meirishuiyinxiangji.marker.widget

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.sybeza.util.showToast
import com.sybeza.widget.AbsDialog
import com.sybeza.widget.shapeview.ShapeButton

class CustomerContentDialog(
    context: Context,
    private val titleData: String,
    private val confirmFun: (String) -> Unit,
    private val resetFun: () -> Unit,
    private val cancelFun: (Boolean) -> Unit,
    private val maxLength: Int = 40,
    var sourceContent: String = "",
    var preIsChecked: Boolean = false
) :
    AbsDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_customer_content
    }

    override fun initDialog() {
        val title = findViewById<TextView>(R.id.title)
        title.text = titleData
        initListener()

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
            // preIsChecked is never changed here, so cancelFun receives exactly what the caller
            // passed in.
            cancelFun(preIsChecked)
        }
        findViewById<ShapeButton>(R.id.cancel).setOnClickListener {
            dismiss()
            cancelFun(preIsChecked)
        }
        findViewById<ShapeButton>(R.id.confirm).setOnClickListener {
            val editText = findViewById<EditText>(R.id.editContent)
            val value = editText.text.toString()
            // Empty input resets, overlong input only warns
            if (value.isEmpty()) {
                dismiss()
                resetFun()
            } else if (value.length > maxLength) {
                showToast("最多输入$maxLength"+"字")
            } else {
                dismiss()
                confirmFun(value)
            }
        }
    }

    override fun cancelable(): Boolean {
        return false
    }

    override fun canceledOnTouchOutside(): Boolean {
        return false
    }

    override fun show() {
        super.show()
        findViewById<EditText>(R.id.editContent).setText(sourceContent)
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }
}
