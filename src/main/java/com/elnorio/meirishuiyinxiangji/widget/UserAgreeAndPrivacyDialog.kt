/*
 * Shows a modal dialog that asks the user to accept the user agreement and privacy policy before
 * using the app. initDialog styles the message text first and then wires the two buttons. Each
 * button closes the dialog and only then runs the callback passed to the constructor, so the
 * caller decides what happens next. Back, outside touches and cancel are all suppressed, so the
 * dialog closes only through one of the two buttons.
 */
package com.elnorio.meirishuiyinxiangji.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elnorio.meirishuiyinxiangji.R
import com.evvilio.activity.WebViewActivity
import com.sybeza.widget.AbsDialog

class UserAgreeAndPrivacyDialog(context: Context, var cancelFunc: () -> Unit, var confirmFunc: () -> Unit) : AbsDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_user_agree_and_privacy
    }

    override fun initDialog() {
        super.initDialog()
        initTextData()
        initListener()
    }

    /**
     * 文本内容设置
     */
    private fun initTextData() {
        val textUserAgreeAndPrivacy: TextView = findViewById(R.id.dialog_user_agree_privacy_content)
        //背景颜色设置为透明色
        textUserAgreeAndPrivacy.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        val userAgreeTermsColor = Color.parseColor("#7EC2B4")
        val privacyTermsColor = userAgreeTermsColor
        val textMsg = "亲爱的用户:\n       您好,在您使用本应用前，请您认真阅读并了解《用户协议》和《隐私政策》。点击“同意”即表示已阅" +
                "读并同意全部条款。"
        // The span offsets below are character indices into textMsg with an exclusive end, so any
        // edit to the text before or inside the two bracketed titles must shift 35, 41, 42 and 48
        // to match.
        val spanText = SpannableString(textMsg)
        //用户使用协议触发事件（《用户协议》位于 35..41）
        val userAgreeClickableSpan: ClickableSpan = object : ClickableSpan() {
            // Overriding updateDrawState replaces the default link styling, so the title is drawn
            // in the teal color without an underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = userAgreeTermsColor //更改文字颜色
                ds.isUnderlineText = false //去掉下划线
            }

            override fun onClick(widget: View) {
                WebViewActivity.openUserAgree(context)
            }
        }
        spanText.setSpan(userAgreeClickableSpan, 35, 41, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        //隐私政策触发事件（《隐私政策》位于 42..48）
        val privacyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = privacyTermsColor
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                WebViewActivity.openPrivacy(context)
            }
        }
        spanText.setSpan(privacyClickableSpan, 42, 48, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        //分别给个文本设置颜色
        spanText.setSpan(userAgreeTermsColor, 35, 41, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spanText.setSpan(privacyTermsColor, 42, 48, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        textUserAgreeAndPrivacy.setText(spanText)
        //让文本可以响应点击事件
        textUserAgreeAndPrivacy.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 对话框点击事件
     */
    private fun initListener() {
        /**
         * 确定按钮点击事件
         */
        findViewById<View>(R.id.btnVerticalConfirmDialogConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Because dismiss runs before the callback, the callback starts with the dialog
                // already closed and can open another screen or dialog without this one on top.
                dismiss()
                confirmFunc.invoke()
            }
        })
        /**
         * 不同意按钮点击事件
         */
        findViewById<View>(R.id.user_agree_and_privacy_un_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                cancelFunc.invoke()
            }
        })
    }

    override fun getWidthRatio(): Float {
        return 0.85f
    }

    /**
     * With this and canceledOnTouchOutside both false, onBackPressed empty and onKeyDown consuming
     * back, no system key or outside touch can close the dialog.
     */
    override fun cancelable(): Boolean {
        return false
    }

    override fun canceledOnTouchOutside(): Boolean {
        return false
    }

    /**
     * 按返回按钮对话框不消失
     */
    override fun onBackPressed() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key so the default handling never sees it; every other
        // key falls through to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
