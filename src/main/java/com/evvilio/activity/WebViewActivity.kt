/*
 * Shows one of two bundled HTML pages, the user agreement or the privacy policy, in a WebView with
 * a matching toolbar title. Callers start it through the companion helpers, which put a "type"
 * string extra in a Bundle. initView then reads that extra, loads the page, enables JavaScript and
 * attaches a client that passes the app name to the page once loading finishes. The back icon in
 * the toolbar closes the screen.
 */
package com.evvilio.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.evvilio.ElnorioConfig
import com.evvilio.ElnorioViewModel
import com.evvilio.R
import com.sybeza.base.AbsActivity
import com.sybeza.util.getStringRes
import com.sybeza.util.launchActivityWithData
import com.jaeger.library.StatusBarUtil

class WebViewActivity : AbsActivity<ElnorioViewModel>() {

    /**
     * The two helpers differ only in the "type" value they store, and parseIntent later matches it
     * against these same constants.
     */
    companion object {
        const val open_url_type_user_agree = "user_agree"
        const val open_url_type_privacy = "privacy"

        fun openUserAgree(context: Context) {
            val bundle = Bundle()
            bundle.putString("type", open_url_type_user_agree)
            context.launchActivityWithData(bundle, WebViewActivity::class.java)
        }

        fun openPrivacy(context: Context) {
            val bundle = Bundle()
            bundle.putString("type", open_url_type_privacy)
            context.launchActivityWithData(bundle, WebViewActivity::class.java)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun setStatusBar() {
        StatusBarUtil.setLightMode(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * None of the three steps keeps the WebView in a field; each looks it up by R.id.webView.
     */
    override fun initView() {
        super.initView()
        parseIntent()
        initWebView()
        initListener()
    }

    private fun parseIntent() {
        // A missing extra falls back to the user agreement. Any other unknown string matches
        // neither branch below, so no page loads and the title keeps its layout value.
        val type = intent.getStringExtra("type") ?: open_url_type_user_agree

        if (type == open_url_type_user_agree) {
            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/user_agree.html")
            findViewById<TextView>(R.id.textToolbarTitle).text = getStringRes(R.string.textUserAgree)
        }

        if (type == open_url_type_privacy) {
            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/privacy.html")
            findViewById<TextView>(R.id.textToolbarTitle).text = getStringRes(R.string.textPrivacy)
        }
    }

    private fun initWebView() {
        findViewById<WebView>(R.id.webView).run {
            val webSetting = settings
            // JavaScript must be on for the setAppName call made from onPageFinished to run in the
            // page.
            webSetting.javaScriptEnabled = true
        }
    }

    private fun initListener() {
        findViewById<WebView>(R.id.webView).run {
            webViewClient =  object : WebViewClient() {
                // Runs after every page load finishes, including the asset page chosen in
                // parseIntent. The loaded page has to define a setAppName function that takes one
                // string.
                override fun onPageFinished(view: WebView, url: String) {
                    // Pass the app name into the loaded page once it is ready
                    this@WebViewActivity.findViewById<WebView>(R.id.webView).loadUrl("javascript:setAppName('${ElnorioConfig.appName}')")
                }
            }
        }

        findViewById<ImageView>(R.id.imgToolbarBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
