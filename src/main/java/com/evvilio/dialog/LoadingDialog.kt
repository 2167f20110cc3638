/*
 * Loading dialog that only supplies its layout and turns off both cancel options. Callers show and
 * dismiss it.
 */
package com.evvilio.dialog

import android.content.Context
import com.evvilio.R
import com.sybeza.widget.AbsDialog

class LoadingDialog(context: Context) : AbsDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_loading

    override fun cancelable(): Boolean = false

    override fun canceledOnTouchOutside(): Boolean = false
}
