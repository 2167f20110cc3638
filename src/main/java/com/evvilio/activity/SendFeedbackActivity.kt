/*
 * Collects free-text feedback for one option. parseIntent reads the option name and type that
 * HelpAndFeedbackOptionActivity put in the extras. The name becomes the page title, and the type
 * is sent with the text through viewModel.sendFeedback. A true value on sendFeedbackLiveData shows
 * a thank-you toast and closes the screen.
 */
package com.evvilio.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.R
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton

/**
 * 发表问题界面
 */
class SendFeedbackActivity : ElnorioBaseActivity<ElnorioViewModel>() {

    companion object {
        /**
         * 意见反馈选项名
         */
        const val FEEDBACK_OPTION_NAME = "feedbackOptionName"

        /**
         * 意见反馈选项类型
         */
        const val FEEDBACK_OPTION_TYPE = "feedbackOptionType"
    }

    /**
     * Both fields are lateinit, so parseIntent must run before initViewData or the click listener
     * reads them; an earlier read throws UninitializedPropertyAccessException. Missing extras
     * leave them as empty strings.
     */
    private lateinit var feedbackOptionName: String
    private lateinit var feedbackOptionType: String

    override fun getLayoutId(): Int {
        return R.layout.activity_send_feedback
    }

    override fun initView() {
        super.initView()
        parseIntent()
        initToolbar()
        initViewData()
        initListener()
        initObserver()
    }

    /**
     * 解析数据
     */
    private fun parseIntent() {
        feedbackOptionName = intent.getStringExtra(FEEDBACK_OPTION_NAME) ?: ""
        feedbackOptionType = intent.getStringExtra(FEEDBACK_OPTION_TYPE) ?: ""
    }

    /**
     * 初始化自定义toolbar
     */
    private fun initToolbar() {
        findViewById<TextView>(R.id.textToolbarTitle).text =
            getString(R.string.textSendFeedbackTitle)
        findViewById<ImageView>(R.id.imgToolbarBack).setOnClickListener {
            finish()
        }
    }

    /**
     * 初始化界面数据
     */
    private fun initViewData() {
        findViewById<TextView>(R.id.textSendFeedbackTitle).text = feedbackOptionName
    }

    /**
     * 初始化点击监听
     */
    private fun initListener() {
        findViewById<ShapeButton>(R.id.btnSendFeedback).setOnClickListener {
            //这里不考虑输入的字符是否和反馈类型吻合
            val content = findViewById<EditText>(R.id.editSendFeedbackContent).text.toString()
            // The length counts raw characters, spaces included and untrimmed. For example, "" is
            // rejected as empty, "abc" (3) asks for at least 4, and "abcd" (4) is sent.
            when (content.length) {
                0 -> showToast("不能为空～")
                in 1..3 -> showToast("至少输入4个字符～")
                else -> viewModel.sendFeedback(content, feedbackOptionType)
            }
        }
    }

    private fun initObserver() {
        viewModel.sendFeedbackLiveData.observe(this) {
            // A false emission does nothing, which leaves the screen open with the input as typed.
            if (it) {
                showToast("感谢您的反馈")
                finish()
            }
        }
    }


}
