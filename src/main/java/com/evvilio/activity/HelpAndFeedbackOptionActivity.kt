/*
 * Lists help topics and routes each tap. The five feedback items open SendFeedbackActivity with
 * the chosen option's name and type. The contact item opens a chat in an installed messaging app
 * or copies the contact number. The cancel-account item sends a cancellation request through the
 * view model, after a confirmation dialog unless haveCancelAccount() is already true. initObserver
 * listens on cancelAccountLiveData and, on each emitted result, opens CancelAccountResultActivity
 * with that result's times and mobile, so the result screen only appears if initView has run
 * initObserver.
 */
package com.evvilio.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.HelpAndFeedbackOption
import com.evvilio.R
import com.evvilio.dialog.ConfirmHorizontalDialog
import com.evvilio.haveCancelAccount
import com.evvilio.widget.HelpAndFeedbackOptionItemView
import com.sybeza.util.getStringRes
import com.sybeza.util.launchActivityWithData
import com.sybeza.util.logError
import com.sybeza.util.showToast

class HelpAndFeedbackOptionActivity : ElnorioBaseActivity<ElnorioViewModel>() {

    /**
     * 注销账号弹窗
     */
    private val confirmHorizontalDialog by lazy {
        // The dialog is built on the first show() only, and later taps reuse the same instance.
        // Its last argument is a callback the dialog invokes, which issues the same
        // viewModel.cancelAccount() request as the direct path in initListener.
        return@lazy ConfirmHorizontalDialog(
            this@HelpAndFeedbackOptionActivity,
            getString(R.string.textCancelAccountTitle),
            getString(R.string.textCancelAccountContent),
            getString(R.string.textCancelAccountConfirm),
            getString(R.string.textCancelAccountCancel),
            R.drawable.ic_default_circle_close,
            {
                viewModel.cancelAccount()
            }
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help_and_feedback_option
    }

    override fun initView() {
        super.initView()
        initToolbar()
        initViewData()
        initListener()
        initObserver()
    }

    /**
     * 初始化自定义toolbar
     */
    private fun initToolbar() {
        findViewById<TextView>(R.id.textToolbarTitle).text =
            getStringRes(R.string.textHelpAndFeedbackOptionTitle)
        findViewById<ImageView>(R.id.imgToolbarBack).setOnClickListener {
            finish()
        }
    }

    /**
     * 初始化数据
     */
    private fun initViewData() {
        // Only the cancel-account item has its divider hidden; the other items keep theirs.
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemCancelAccount)
            .hideDiver()

    }

    /**
     * 初始化相关点击监听
     */
    private fun initListener() {
        //界面使用问题
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemUIProblem).setOnClickListener {
            gotoSendFeedbackActivity(HelpAndFeedbackOption.UI_PROBLEM)
        }
        //功能使用问题
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemFunctionProblem).setOnClickListener {
            gotoSendFeedbackActivity(HelpAndFeedbackOption.FUNCTION_PROBLEM)
        }
        //内容问题
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemContentProblem).setOnClickListener {
            gotoSendFeedbackActivity(HelpAndFeedbackOption.CONTENT_PROBLEM)
        }
        //其他问题
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemOtherProblem).setOnClickListener {
            gotoSendFeedbackActivity(HelpAndFeedbackOption.OTHER_PROBLEM)
        }
        //产品建议
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemProductSuggest).setOnClickListener {
            gotoSendFeedbackActivity(HelpAndFeedbackOption.PRODUCE_SUGGEST)
        }
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemContactQQ).setOnClickListener {
            openQQ()
        }
        // Both branches end in viewModel.cancelAccount(). The branch only decides whether the user
        // is asked to confirm first.
        findViewById<HelpAndFeedbackOptionItemView>(R.id.itemCancelAccount).setOnClickListener {
            //基于是否注销账号来显示对应的弹窗
            if (haveCancelAccount()) {
                //开启注销账号提交请求
                viewModel.cancelAccount()
            } else {
                //显示注销账号弹窗
                confirmHorizontalDialog.show()
            }
        }
    }

    private fun initObserver() {
        // observe(this) ties delivery to this activity's lifecycle, so results only arrive while
        // it is started, and the observer is removed on destroy. Each emission launches a new
        // result screen. finishTime goes to the completion-time key, mobile to the account key and
        // applyTime to the apply-time key.
        viewModel.cancelAccountLiveData.observe(this) {
            val bundle = Bundle().apply {
                putString(CancelAccountResultActivity.CANCEL_OVER_TIME, it.finishTime)
                putString(CancelAccountResultActivity.CANCEL_ACCOUNT, it.mobile)
                putString(CancelAccountResultActivity.CANCEL_APPLY_TIME, it.applyTime)
            }
            launchActivityWithData(bundle, CancelAccountResultActivity::class.java)
        }
    }

    /**
     * 跳转到发送反馈的界面
     * @param helpAndFeedbackOption 用户选择反馈的某一选项
     */
    private fun gotoSendFeedbackActivity(helpAndFeedbackOption: HelpAndFeedbackOption) {
        // The name becomes the feedback screen's title, and the type is sent along with the typed
        // content to sendFeedback.
        val bundle = Bundle().apply {
            putString(SendFeedbackActivity.FEEDBACK_OPTION_NAME, helpAndFeedbackOption.optionName)
            putString(SendFeedbackActivity.FEEDBACK_OPTION_TYPE, helpAndFeedbackOption.optionType)
        }
        launchActivityWithData(bundle, SendFeedbackActivity::class.java)
    }

    /**
     * The first package is checked, then the second as a fallback. If either is installed, the
     * same chat URI is opened with ACTION_VIEW. When neither is installed, the number is copied
     * and a toast is shown, and the method returns before any launch.
     */
    private fun openQQ() {
        if (!isQQInstalled("com.tencent.mobileqq")) {
            if (!isQQInstalled("com.tencent.tim")) {
                copy()
                showToast("已复制，请下载QQ")
                return
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")
                    )
                )
            }
        } else {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")
                )
            )
        }
    }

    //获取是否安装qq
    private fun isQQInstalled(packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not on the device.
        // That is the only exception caught here, so any other failure propagates to the caller.
        try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            logError("javaClass", "获取是否安装qq信息失败")
            return false
        }
        return true
    }

    private fun copy() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 将QQ号复制到剪切板
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
    }
}
