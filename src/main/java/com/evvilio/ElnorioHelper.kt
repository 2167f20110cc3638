package com.evvilio

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.evvilio.activity.WebViewActivity

/**
 * 帮助与反馈选项, optionType 随反馈一起提交
 */
enum class HelpAndFeedbackOption(val optionName: String, val optionType: String) {
    UI_PROBLEM("界面使用问题", "1"),
    FUNCTION_PROBLEM("功能使用问题", "2"),
    CONTENT_PROBLEM("内容问题", "3"),
    OTHER_PROBLEM("其他问题", "4"),
    PRODUCE_SUGGEST("产品建议", "5"),
}

/**
 * Makes 用户协议 and 隐私政策 in the text view's current text clickable links to the two pages.
 * A word the text does not contain is left as plain text.
 */
fun initUserAgreeAndPrivacy(context: Context, textView: TextView) {
    val color = Color.parseColor("#7EC2B4")
    val text = textView.text.toString()
    val spanText = SpannableString(text)
    fun link(word: String, open: (Context) -> Unit) {
        val start = text.indexOf(word)
        if (start < 0) return
        spanText.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                open(context)
            }
        }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    }
    link("用户协议") { WebViewActivity.openUserAgree(it) }
    link("隐私政策") { WebViewActivity.openPrivacy(it) }
    // 点击时不显示高亮背景
    textView.highlightColor = Color.TRANSPARENT
    textView.text = spanText
    textView.movementMethod = LinkMovementMethod.getInstance()
}
