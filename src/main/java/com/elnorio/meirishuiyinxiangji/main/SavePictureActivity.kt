/*
 * Shows a captured picture whose file path arrives in the launching intent, and lets the user
 * share it. initView sets up the toolbar, reads the path and then wires the buttons, so imagePath
 * is set before any click can reach share. The WeChat and Moments buttons build a Umeng
 * ShareAction from the image file and the app name. The other platform buttons only show a toast,
 * and "capture again" closes the screen. Results from the share screen come back through
 * onActivityResult to the Umeng SDK, whose listener shows one toast per outcome.
 */
package com.elnorio.meirishuiyinxiangji.main

import android.content.Intent
import android.graphics.Color
import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.sybeza.util.loadLocalImage
import com.sybeza.util.logInfo
import com.sybeza.util.showToast
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import kotlinx.android.synthetic.main.activity_save_picture.*
import java.io.File

/**
 * 保存页面
 */
class SavePictureActivity : BaseActivity<MainViewModel>() {

    /**
     * BUNDLE_KEY_IMAGE_PATH is the extra key that callers must use to pass the image path, and TAG
     * labels this screen's log lines.
     */
    companion object {
        const val BUNDLE_KEY_IMAGE_PATH = "imagePath"
        private const val TAG = "SavePictureActivity"
    }

    /**
     * Set in parseIntent to the extra's value, or to an empty string when the extra is absent;
     * share later reads it to build the File.
     */
    private lateinit var imagePath: String

    override fun getLayoutId() = R.layout.activity_save_picture

    override fun initView() {
        super.initView()
        initToolbar()
        parseIntent()
        initListener()

        // Sets a flag on the shared LocationHelper object, so the flag stays true after this
        // screen closes.
        LocationHelper.isShowPlace = true
    }

    private fun initToolbar() {
        toolbar.setLeftImageDrawable(R.drawable.ic_back)
        toolbar.setTitle("保存页面")
        // Tints the back arrow's drawable dark grey.
        image_tool_bar_back.drawable.setTint(Color.parseColor("#333333"))
    }

    private fun parseIntent() {
        // A missing extra becomes an empty string, which the check below treats the same as an
        // empty path.
        imagePath = intent.getStringExtra(BUNDLE_KEY_IMAGE_PATH) ?: ""
        logInfo(TAG, "图片地址：$imagePath")
        if (imagePath.isEmpty()) {
            showToast("加载图片失败")
            finish()
        }
        picture.loadLocalImage(imagePath)
    }

    private fun initListener() {
        qq.setOnClickListener {
            showToast("抓紧开发中")
        }
        wechat.setOnClickListener {
            share(SHARE_MEDIA.WEIXIN)
        }
        wechatMoments.setOnClickListener {
            share(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        qqZone.setOnClickListener {
            showToast("抓紧开发中")
        }
        dingding.setOnClickListener {
            showToast("抓紧开发中")
        }
        captureAgain.setOnClickListener {
            finish()
        }
    }

    /**
     * Each call builds a new ShareAction whose text is the app name and whose media is the image
     * at imagePath.
     */
    private fun share(platform: SHARE_MEDIA) {
        val image = UMImage(this, File(imagePath))
        ShareAction(this).setPlatform(platform)
            .withText(getString(R.string.app_name))
            .withMedia(image)
            .setCallback(object : UMShareListener {
                // Starting a share gives no feedback; only result, error and cancel show a toast.
                override fun onStart(p0: SHARE_MEDIA?) {

                }

                // 分享成功的回调
                override fun onResult(p0: SHARE_MEDIA?) {
                    showToast("分享成功")
                }

                // 分享失败的回调
                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    showToast("分享失败")
                }

                // 分享取消的回调
                override fun onCancel(p0: SHARE_MEDIA?) {
                    showToast("分享取消")
                }
            }).share()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the Umeng share API, so the SDK learns the outcome of
        // the share screen it opened and can call the listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
