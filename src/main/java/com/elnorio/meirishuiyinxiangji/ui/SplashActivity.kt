/*
 * Runs the app's launch screen. On first open it shows the user agreement and privacy dialog.
 * Agreeing marks the app as opened, checks permissions and starts analytics, sharing and ads.
 * Declining asks the user to confirm quitting. Every permission path ends in initViewData, which
 * starts a location and weather fetch and asks the view model whether a splash ad is due. The
 * needShowAdLiveData observer then opens MainActivity, either straight away or after the ad, and
 * finishes this screen.
 */
package com.elnorio.meirishuiyinxiangji.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.main.MainActivity
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.elnorio.meirishuiyinxiangji.util.haveShowRequestPermissionDialog
import com.elnorio.meirishuiyinxiangji.widget.RequestPermissionDialog
import com.elnorio.meirishuiyinxiangji.widget.UserAgreeAndPrivacyDialog
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.ad.initAd
import com.evvilio.ad.showSplashAd
import com.evvilio.dialog.ConfirmVerticalDialog
import com.evvilio.isFirstOpen
import com.evvilio.updateIsFirstOpen
import com.sybeza.ConfigSingleton
import com.sybeza.base.ActivityStackManager
import com.sybeza.util.getStringRes
import com.sybeza.util.launchActivity
import com.jaeger.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import java.util.Timer

/**
 * APP启动页
 */
class SplashActivity: ElnorioBaseActivity<ElnorioViewModel>() {

    /**
     * Created on first use, so the cancel branch below reopens this same instance rather than
     * building a new dialog.
     */
    private val userAgreeAndPrivacyDialog: UserAgreeAndPrivacyDialog by lazy {
        UserAgreeAndPrivacyDialog(this, {
            //点击不同意
            ConfirmVerticalDialog(this, "提示", "确认退出当前APP?", "取消",
                "确认退出", {
                    // Cancelling the quit confirmation brings the agreement dialog back, so the
                    // user must still agree or quit.
                    userAgreeAndPrivacyDialog.show()
                }, {//点击确认
                    // Finishes the activities held by ActivityStackManager before ending the
                    // process with status 0.
                    ActivityStackManager.finishAll()
                    System.exit(0)
                }).show()
        }, {
            //点击同意
            updateIsFirstOpen()//修改为非首次打开
            checkPermission()//检查权限
            // Analytics, sharing and ad SDKs are started only in this callback, so on later
            // launches this activity never calls them.
            initUMeng()
            initUMShare()
            ConfigSingleton.appContext.initAd(getStringRes(R.string.app_name))
        })
    }

    override fun getLayoutId() = R.layout.activity_splash

    override fun setStatusBar() {
        super.setStatusBar()
        // Hides the system status bar while the splash is on screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initView() {
        super.initView()
        // Sets off the whole agreement, permission and navigation chain; the observer below
        // receives its final result.
        checkFirstOpen()//检查是否首次打开
        initObserver()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkAndRequestPermission() {
        // Holds only the permissions not yet granted; for example, if only CAMERA is denied, the
        // system is asked for just [CAMERA].
        val needPermissionList = arrayListOf<String>()
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            needPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            needPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            needPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED)
            needPermissionList.add(Manifest.permission.SYSTEM_ALERT_WINDOW)
        if (checkSelfPermission(Manifest.permission.WRITE_APN_SETTINGS) != PackageManager.PERMISSION_GRANTED)
            needPermissionList.add(Manifest.permission.WRITE_APN_SETTINGS)
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            needPermissionList.add(Manifest.permission.CAMERA)


        // With nothing missing, no system dialog is shown and startup continues at once.
        if (needPermissionList.isEmpty()) {
            initViewData()
        } else {//动态申请没有授予的权限
            // Request code 1024 must match the check in onRequestPermissionsResult, or startup
            // would stop here.
            requestPermissions(needPermissionList.toTypedArray(), 1024)
        }
    }

    /**
     * 检测是否首次打开
     */
    private fun checkFirstOpen() {
        val isFirst = isFirstOpen()
        if (isFirst) {//首次打开显示用户协议和隐私政策弹窗
            userAgreeAndPrivacyDialog.show()
        } else {//非首次打开直接检测权限
            checkPermission()
        }
    }

    /**
     * 检测权限
     */
    fun checkPermission() {
        //判断是否首次展示请求权限弹窗
        if (haveShowRequestPermissionDialog()) {
            // Runtime permission requests exist only from API 23; older versions skip straight to
            // startup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission()
            } else {
                initViewData()
            }
        } else {//首次请求权限 显示权限描述弹窗
            // The first callback continues without asking the system; the second runs the same
            // version-dependent request as above.
            RequestPermissionDialog(this, {
                initViewData()
            }, {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission()
                } else {
                    initViewData()
                }
            }).show()
        }
    }


    private fun initViewData() {
        // Both result callbacks are empty, so this screen only starts the fetch and does not wait
        // for it.
        LocationHelper.getAddressAndWeatherData({}, {})
        //设置状态栏透明
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        // Does not navigate by itself; it only triggers the ad check, and the observer does the
        // navigation.
        gotoMainActivity()
    }

    private fun initObserver() {
        viewModel.needShowAdLiveData.observe(this) {
            // On true, the info text is shown and MainActivity opens only when the ad's end
            // callback runs. Both branches finish the splash so Back does not return to it.
            if (it) {
                findViewById<TextView>(R.id.text_info).visibility = View.VISIBLE
                showSplashAd(this, findViewById<FrameLayout>(R.id.ad_container)) {//广告显示结束后跳转主页
                    launchActivity(this, MainActivity::class.java)
                    finish()
                }
            } else {
                launchActivity(this, MainActivity::class.java)
                finish()
            }
        }
    }

    private fun gotoMainActivity() {
        viewModel.checkNeedShowSplashAd()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues whether or not anything was granted; grantResults is not inspected.
        if (requestCode == 1024) {
            initViewData()
        }
    }
    
    private val timer = Timer()
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        // Reading the lazy property here creates the dialog if it was never shown, just so it can
        // be dismissed.
        userAgreeAndPrivacyDialog.dismiss()
    }

    /**
     * 初始化友盟统计
     */
    fun initUMeng() {
        /*友盟统计*/
        UMConfigure.init(ConfigSingleton.appContext, /*UmengAppKey*/"YOUR_UMENG_APP_KEY", null,
            UMConfigure.DEVICE_TYPE_PHONE, null)
        // Makes the analytics SDK record uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(true);
    }
    /**
     * 初始化友盟分享
     */

    fun initUMShare() {
        // Registers the app credentials each share platform needs before sharing is used.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setDing("YOUR_DING_APP_ID")
    }
}
