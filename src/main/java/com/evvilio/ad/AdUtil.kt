/*
 * Sets up two ad SDKs and shows two kinds of ads through the first one. Both show functions get
 * their manager from TTAdSdk, which initAd configures first. initAd sets the given app name and a
 * controller that refuses phone state, location and external-storage writes, then initialises the
 * GDT manager. The splash helper ends by calling its callback on both the success and error paths,
 * so a launch screen can move on whether or not an ad appears. The full-screen helper only shows a
 * toast when loading fails.
 */
package com.evvilio.ad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.evvilio.BuildConfig
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.qq.e.comm.managers.GDTADManager
import com.sybeza.util.logInfo
import com.sybeza.util.showToast

fun Context.initAd(appName: String) {
    this.initTTAd(appName)
    this.initGDTAd()
}

private fun Context.initTTAd(appName: String) {
    TTAdSdk.init(this, TTAdConfig.Builder()
            .appId("YOUR_TT_APP_ID")
            .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .customController(object : TTCustomController(){

                override fun isCanUsePhoneState(): Boolean {
                   return false
                }

                override fun isCanUseLocation(): Boolean {
                    return false
                }

                override fun isCanUseWriteExternal(): Boolean {
                    return false
                }

            })
            .appName(appName)
            .titleBarTheme(1)
            .allowShowNotify(true) //是否允许sdk展示通知栏提示
            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
            .debug(BuildConfig.DEBUG) //测试阶段打开，可以通过日志排查问题
            .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
            .supportMultiProcess(false)
            .build())
    // Called right after init, once the SDK has its configuration, so the SDK can ask for any
    // permissions it still lacks.
    TTAdSdk.getAdManager().requestPermissionIfNecessary(this)
}

private fun Context.initGDTAd() {
    GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID")
}

/**
 * Loads a splash ad into [container]; [onFinish] runs when the ad ends or none could be loaded.
 */
fun showSplashAd(activity: Activity, container: ViewGroup, onFinish: () -> Unit) {
    TTAdSdk.getAdManager().loadAd("YOUR_TT_SPLASH_CODE_ID", object : TTAdManager.AdLoadListener {
        override fun onAdComplete() = onFinish()

        override fun onError(code: Int, message: String) {
            logInfo("AdUtil", "${activity.localClassName} splash ad: $code $message")
            // Clearing the container removes any partial ad views before the caller continues.
            container.removeAllViews()
            onFinish()
        }
    })
}

/**
 * Plays a full-screen ad; [onComplete] runs only once it has been watched to its end.
 */
fun showFullScreenAd(activity: Activity, onComplete: () -> Unit) {
    TTAdSdk.getAdManager().loadAd("YOUR_TT_FULL_SCREEN_CODE_ID", object : TTAdManager.AdLoadListener {
        override fun onAdComplete() = onComplete()

        override fun onError(code: Int, message: String) {
            logInfo("AdUtil", "${activity.localClassName} full screen ad: $code $message")
            // onComplete is not called on this path, so anything the caller gates behind it does
            // not happen when loading fails.
            showToast("暂无广告,请稍后再试")
        }
    })
}
