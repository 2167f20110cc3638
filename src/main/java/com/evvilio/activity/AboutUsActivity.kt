/*
 * Shows a static About screen. initView sets the toolbar title and back button, hands the
 * agreement and privacy TextView to initUserAgreeAndPrivacy, and writes the app name and the
 * formatted version into their views. No state is kept between calls.
 */
package com.evvilio.activity

import android.widget.ImageView
import android.widget.TextView
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioConfig
import com.evvilio.ElnorioViewModel
import com.evvilio.R
import com.evvilio.initUserAgreeAndPrivacy

class AboutUsActivity : ElnorioBaseActivity<ElnorioViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {
        super.initView()
        initToolbar()
        initUserAgreeAndPrivacy(this, findViewById(R.id.textAboutUsUserAgreeAndPrivacy))
        initViewData()
    }

    /**
     * 初始化自定义toolbar
     */
    private fun initToolbar() {
        findViewById<TextView>(R.id.textToolbarTitle).text = getString(R.string.textAboutUsTitle)
        findViewById<ImageView>(R.id.imgToolbarBack).setOnClickListener {
            finish()
        }
    }

    /**
     * 初始化界面信息
     */
    private fun initViewData() {
        // The name and the version are both read from ElnorioConfig each time initView runs, so
        // this screen shows whatever that object holds.
        findViewById<TextView>(R.id.textAboutUsAppName).text = ElnorioConfig.appName
        // The resource is a format template whose placeholder is filled with
        // ElnorioConfig.versionName.
        findViewById<TextView>(R.id.textAboutUsVersionName).text = String.format(
            getString(R.string.textAboutUsVersionName),
            ElnorioConfig.versionName
        )
    }
}
