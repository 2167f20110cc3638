/*
 * Shows a bottom-anchored, full-width, cancelable dialog listing address choices in a
 * RecyclerView. Picking a row dismisses the dialog and hands the chosen AddressType to selectFun.
 * The cancel text or a tap outside only closes it.
 */
package com.elnorio.meirishuiyinxiangji.location

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.location.adapter.SelectAddressAdapter
import com.sybeza.widget.AbsDialog

class SelectAddressDialog(context: Context, val selectFun: (AddressType) -> Unit) :
    AbsDialog(context) {

    private val adapter by lazy {
        // Calls dismiss before selectFun, so the caller's handler runs after the dialog has been
        // asked to close.
        SelectAddressAdapter(context) {
            dismiss()
            selectFun(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_address_format
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun cancelable(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getWidthRatio(): Float {
        return 1f
    }

    override fun initDialog() {
        super.initDialog()
        initRecyclerView()
        initListener()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerViewLocationBottomDialog).run {
            // The qualified context is needed because inside run, this is the RecyclerView.
            layoutManager = LinearLayoutManager(this@SelectAddressDialog.context)
            // The qualified name points at the dialog's lazy adapter, which is created here on
            // first access; a bare adapter would mean RecyclerView.adapter assigned to itself.
            adapter = this@SelectAddressDialog.adapter
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.textLocationBottomDialogCancel).setOnClickListener {
            dismiss()
        }
    }

}
