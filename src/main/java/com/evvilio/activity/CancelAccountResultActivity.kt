/*
 * Displays the outcome of an account cancellation request. The launching screen passes the
 * account, the apply time and the completion time as string extras under the companion keys.
 * initView reads them once and formats them into two text resources, then wires the toolbar back
 * icon and the close button to finish().
 */
package com.evvilio.activity

import android.widget.ImageView
import android.widget.TextView
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.R
import com.sybeza.widget.shapeview.ShapeButton

class CancelAccountResultActivity : ElnorioBaseActivity<ElnorioViewModel>() {

    /**
     * These keys are the contract with the launching screen, which writes the same constants into
     * its bundle. Renaming one on either side leaves that extra unread and its text blank.
     */
    companion object {
        /**
         * 用户注销申请时间
         */
        const val CANCEL_APPLY_TIME = "cancelApplyTime"

        /**
         * 用户注销完成时间
         */
        const val CANCEL_OVER_TIME = "cancelOverTime"

        /**
         * 用户注销的账号
         */
        const val CANCEL_ACCOUNT = "cancelAccount"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cancel_account_result
    }

    override fun initView() {
        super.initView()
        initToolbar()
        initViewData()
        initListener()
    }

    /**
     * 初始化自定义toolbar
     */
    private fun initToolbar() {
        findViewById<TextView>(R.id.textToolbarTitle).text =
            getString(R.string.textCancelAccountResultToolbarTitle)
        findViewById<ImageView>(R.id.imgToolbarBack).setOnClickListener {
            finish()
        }
    }

    /**
     * 初始化界面信息
     */
    private fun initViewData() {
        // A missing extra becomes an empty string, so the templates still format, just with an
        // empty slot.
        val cancelAccount = intent.getStringExtra(CANCEL_ACCOUNT)?:""
        val cancelOverTime = intent.getStringExtra(CANCEL_OVER_TIME) ?: ""
        val cancelTime = intent.getStringExtra(CANCEL_APPLY_TIME)?:""
        findViewById<TextView>(R.id.textCancelAccountResultOverTime).text = String.format(
            getString(R.string.textCancelAccountResultOverTime),
            cancelOverTime
        )
        // getString with arguments fills the template's placeholders in order, account first and
        // apply time second, so the argument order must match the resource.
        findViewById<TextView>(R.id.textCancelAccountResultContent).text = String.format(
            getString(R.string.textCancelAccountResultContent,
                cancelAccount,
                cancelTime)
        )
    }

    /**
     * 初始化界面监听
     */
    private fun initListener() {
        findViewById<ShapeButton>(R.id.btnCancelResultClose).setOnClickListener {
            finish()
        }
    }
}
