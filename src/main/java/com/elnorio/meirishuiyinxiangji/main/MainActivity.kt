/*
 * Runs the main watermark camera screen. Camera2Loader feeds preview frames into a GPUImageView,
 * which applies the chosen colour filter, aspect ratio and rotation. A single marker view in a
 * frame container overlays time, address and weather data. initView must run first, because
 * setMarkView sets currentMarkerType and the container's only child, and the marker dialog, the
 * observers and capture all rely on both. onResume checks camera permission and starts the loader
 * once the preview has a size, and onPause stops it. Capturing plays an optional shutter sound and
 * hands the images to the view model, whose result opens SavePictureActivity.
 */
package com.elnorio.meirishuiyinxiangji.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.get
import androidx.lifecycle.Observer

import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.filter.CameraFilterType
import com.elnorio.meirishuiyinxiangji.filter.SelectFilterDialog
import com.elnorio.meirishuiyinxiangji.location.LocationActivity
import com.elnorio.meirishuiyinxiangji.main.camera.Camera2Loader
import com.elnorio.meirishuiyinxiangji.main.camera.DelayTime
import com.elnorio.meirishuiyinxiangji.main.camera.PROPORTION
import com.elnorio.meirishuiyinxiangji.main.camera.changeFlashModel
import com.elnorio.meirishuiyinxiangji.main.camera.getDelayTime
import com.elnorio.meirishuiyinxiangji.main.camera.getDelayTimeBackground
import com.elnorio.meirishuiyinxiangji.main.camera.getFlashModelBackground
import com.elnorio.meirishuiyinxiangji.main.camera.getProportion
import com.elnorio.meirishuiyinxiangji.main.camera.getProportionBackground
import com.elnorio.meirishuiyinxiangji.main.camera.saveDelayTime
import com.elnorio.meirishuiyinxiangji.main.camera.saveProportion
import com.elnorio.meirishuiyinxiangji.main.popupwindow.DelayPopupWindow
import com.elnorio.meirishuiyinxiangji.main.popupwindow.ProportionPopupWindow
import com.elnorio.meirishuiyinxiangji.marker.AddressBean
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.MarkerDialog
import com.elnorio.meirishuiyinxiangji.marker.WeatherBean
import com.elnorio.meirishuiyinxiangji.marker.getMarkViewByType
import com.elnorio.meirishuiyinxiangji.marker.gotoConfigByMarkerType
import com.elnorio.meirishuiyinxiangji.filter.getGPUFilterByCameraFilterType
import com.elnorio.meirishuiyinxiangji.ui.LoginActivity
import com.elnorio.meirishuiyinxiangji.ui.VipActivity
import com.elnorio.meirishuiyinxiangji.util.changeIsShowMarkerValue
import com.elnorio.meirishuiyinxiangji.util.saveUnLockMarker
import com.evvilio.ad.showFullScreenAd
import com.evvilio.haveLogin
import com.elnorio.meirishuiyinxiangji.ui.MeActivity
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.elnorio.meirishuiyinxiangji.util.gotoPermissionSetting
import com.elnorio.meirishuiyinxiangji.util.isOpenOfficeWater
import com.elnorio.meirishuiyinxiangji.util.isOpenTakePhotoVoice
import com.elnorio.meirishuiyinxiangji.util.isSelfPortrait
import com.elnorio.meirishuiyinxiangji.util.isShowMarker
import com.elnorio.meirishuiyinxiangji.util.setWindowBrightness
import com.elnorio.meirishuiyinxiangji.widget.OpenVipDialog
import com.evvilio.dialog.ConfirmHorizontalDialog
import com.sybeza.util.launchActivity
import com.sybeza.util.launchActivityForResult
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar

import java.lang.ref.WeakReference

import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation

class MainActivity : BaseActivity<MainViewModel>() {
    companion object {
        //登录的请求码
        const val LOGIN_REQUEST_CODE = 1000

        //成功成为vip后的请求码
        const val OPEN_VIP_SUCCESS = 10001
    }

    /**
     * Set from LocationHelper's cache or its callbacks in setAddressAndWeatherData; null until
     * that data arrives.
     */
    private var addressBean: AddressBean? = null
    private var weatherBean: WeatherBean? = null
    /**
     * Assigned only by setMarkView. initView calls it before anything reads this, including the
     * markerDialog constructor, which takes its value once.
     */
    internal lateinit var currentMarkerType: MarkType
    /**
     * The locked type the user last tapped in the marker dialog; the ad callback of openVipDialog
     * unlocks and shows this one.
     */
    internal lateinit var unLockMarkType: MarkType
    /**
     * Starts at creation time, so the camera switch button ignores presses in the first 2 s as
     * well as quick repeats.
     */
    private var lastClickTime = System.currentTimeMillis()
    override fun getLayoutId(): Int = R.layout.activity_main

    internal val markerContainer by lazy {
        findViewById<FrameLayout>(R.id.flMarkerContainer)
    }

    //vip弹窗
    internal val openVipDialog: OpenVipDialog by lazy {
        // The first callback opens the VIP page, or login first when not signed in; both results
        // come back in onActivityResult. The second shows a full-screen ad and then saves
        // unLockMarkType as unlocked and switches to it.
        OpenVipDialog(this@MainActivity, {
            if (haveLogin()) {
                launchActivityForResult(VipActivity::class.java, OPEN_VIP_SUCCESS)
            } else {
                launchActivityForResult(LoginActivity::class.java, LOGIN_REQUEST_CODE)
            }
        }, {
            showFullScreenAd(this) {
                saveUnLockMarker(unLockMarkType, true)
                markerDialog.setCurrentMarkerType(unLockMarkType)
                setMarkView(unLockMarkType)
            }
        })
    }

    private val imageMainTopDelay by lazy {
        findViewById<ImageView>(R.id.imageMainTopDelay)
    }

    private val imageMainTopProportion by lazy {
        findViewById<ImageView>(R.id.imageMainTopProportion)
    }

    private val imageMainTopFlash by lazy {
        findViewById<ImageView>(R.id.imageMainTopFlash)
    }

    /**
     * Callbacks in order: hide the marker and save that choice, two no-ops, show and apply a
     * chosen type, open the config screen for a type, and for a locked type remember it and show
     * the VIP dialog.
     */
    private val markerDialog: MarkerDialog by lazy {
        MarkerDialog(this, currentMarkerType, {
            changeIsShowMarkerValue(false)
            markerContainer.visibility = View.GONE
        }, {}, {}, {
            markerContainer.visibility = View.VISIBLE
            setMarkView(it)
        }, {
            gotoConfigByMarkerType(this, it)
        }, {
            unLockMarkType = it
            openVipDialog.show()
        })
    }

    internal val imgFocus by lazy {
        findViewById<ImageView>(R.id.img_focus)
    }

    /**
     * Resolving this view for the first time also attaches the tap-to-focus listener.
     */
    internal val gpuImageView by lazy {
        findViewById<GPUImageView>(R.id.gpuImageView).also {
            it.setOnTouchListener(GpuImageTouchListener(it, this))
        }
    }

    /**
     * Each preview frame the loader delivers is pushed straight into gpuImageView for filtering
     * and display.
     */
    internal val cameraLoader by lazy {
        Camera2Loader(this@MainActivity) { data, width, height ->//获取预览回调数据
            gpuImageView.updatePreviewFrame(data, width, height)
        }
    }

    /**
     * On a new ratio: save it, refresh the toolbar icon, clear the current frame from the GPU
     * image, then resize the view.
     */
    private val proportionPopupWindow by lazy {
        ProportionPopupWindow {
            saveProportion(it)
            imageMainTopProportion.setBackgroundResource(getProportionBackground())
            gpuImageView.getGPUImage().deleteImage()
            updateGPUImageViewRatio()
        }
    }

    /**
     * Each value is the short side over the long side: 4:3 gives 3/4 = 0.75 and 16:9 gives 9/16 =
     * 0.5625.
     */
    private fun updateGPUImageViewRatio() {
        gpuImageView.setRatio(
            when (getProportion()) {
                PROPORTION.PROPORTION_1_1 -> 1.0f
                PROPORTION.PROPORTION_4_3 -> 0.75f
                PROPORTION.PROPORTION_16_9 -> 0.5625f
            }
        )
    }

    private val delayPopupWindow by lazy {
        DelayPopupWindow {
            saveDelayTime(it)
            imageMainTopDelay.setBackgroundResource(getDelayTimeBackground())
        }
    }

    /**
     * Receives the filter type when first shown; the callback stores the new type and swaps the
     * GPU filter.
     */
    private val colorFilterSelectDialog by lazy {
        SelectFilterDialog(this, currentFilterType) {
            currentFilterType = it
            switchFilterTo(it.getGPUFilterByCameraFilterType())
        }
    }

    /**
     * Kept so switchFilterTo can skip reapplying a filter of the same class.
     */
    private var currentImageFilter: GPUImageFilter = GPUImageFilter()
    internal var currentFilterType = CameraFilterType.NO_FILTER

    /**
     * Message 1 hides the focus indicator. The activity is held weakly so a pending delayed
     * message does not keep a finished activity reachable; if it is gone, the message is ignored.
     */
    internal class Camera2Handler(activity: MainActivity) : Handler() {
        private val activity: WeakReference<MainActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    activity.get()?.imgFocus?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Created at the end of initView; the touch listener posts delayed messages to it.
     */
    internal lateinit var camera2Handler: Camera2Handler

    /**
     * Order matters: setMarkView runs before setAddressAndWeatherData and the timer, since their
     * callbacks reach currentMarkerView, which reads the container's first child.
     */
    override fun initView() {
        super.initView()
        imageMainTopProportion.setBackgroundResource(getProportionBackground())
        imageMainTopDelay.setBackgroundResource(getDelayTimeBackground())
        imageMainTopFlash.setBackgroundResource(getFlashModelBackground())
        setWindowBrightness(0.5f)
        initSoundPool()
        initListener()
        initObserver()

        setMarkView(MarkType.TIME_ADDRESS_WEATHER)
        // The marker view is still created so its type and config exist; only its visibility
        // follows the saved setting.
        if (isShowMarker().not()) markerContainer.visibility = View.GONE

        setAddressAndWeatherData()

        viewModel.startTimeTimer()

        camera2Handler = Camera2Handler(this)
    }

    private fun updateGPUImageRotate() {
        updateGPUImageViewRatio()

        // Maps the sensor orientation in degrees to a GPUImage rotation; any value other than 90,
        // 180 or 270 counts as no rotation.
        val rotation = when (cameraLoader.getCameraOrientation()) {
            90 -> Rotation.ROTATION_90
            180 -> Rotation.ROTATION_180
            270 -> Rotation.ROTATION_270
            else -> Rotation.NORMAL
        }

        var flipHorizontal = false
        var flipVertical = false
        // Mirrors the front camera only in self-portrait mode. With no rotation or 180° the mirror
        // is horizontal; at 90° or 270° the frame is turned, so the same mirror becomes a vertical
        // flip.
        if (cameraLoader.isFrontCamera() && isSelfPortrait()) {
            if (rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180) {
                flipHorizontal = true
            } else {
                flipVertical = true
            }
        }
        gpuImageView.getGPUImage().setRotation(rotation, flipHorizontal, flipVertical)
    }

    private lateinit var soundPool: SoundPool
    private lateinit var soundMap: HashMap<Int, Int>
    private fun initSoundPool() {
        // One stream at a time, on STREAM_MUSIC, the same stream whose volume playSound reads.
        soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        @Suppress("SpellCheckingInspection")
        soundMap = HashMap()
        // Key 1 is the shutter sound; SoundPool loads asynchronously, so a play before loading
        // ends may be silent.
        soundMap[1] = soundPool.load(this, R.raw.picture_music, 1)
    }

    private fun playSound() {
        if (!isOpenTakePhotoVoice()) {
            return
        }
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Plays at the media volume fraction: index 7 of a maximum 15 gives about 0.47 on both
        // channels.
        val volumeRatio = currentVolumeIndex / maxVolume
        soundMap[1]?.let {
            soundPool.play(it, volumeRatio, volumeRatio, 1, 0, 1f)
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.imageMainTopMore).setOnClickListener {
            launchActivity<MeActivity>()
        }

        findViewById<ImageView>(R.id.imageMainTopProportion).setOnClickListener {
            proportionPopupWindow.showAsDropDown(imageMainTopProportion, -200, 0, Gravity.CENTER)
        }

        // Accepts a press only 2000 ms after the last accepted one, clears the old frame,
        // switches, then recomputes rotation and mirroring for the new camera.
        findViewById<TextView>(R.id.textSwitchCamera).setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime > 2000) {
                lastClickTime = System.currentTimeMillis()
                gpuImageView.getGPUImage().deleteImage()
                cameraLoader.switchCamera()
                updateGPUImageRotate()
            }
        }

        findViewById<ImageView>(R.id.imgLocation).setOnClickListener {
            // Request code 1025 returns the chosen address format, handled in onActivityResult.
            launchActivityForResult<LocationActivity>(1025)
        }

        findViewById<ImageView>(R.id.imgCapture).setOnClickListener {
            // Without camera or storage permission the press does nothing; otherwise the saved
            // delay picks immediate capture or a 3 or 5 second countdown that captures when done.
            if (haveCameraPermission() && checkStoragePermission()) {
                when (getDelayTime()) {
                    DelayTime.DELAY_0 -> capture()
                    DelayTime.DELAY_3 -> CountDownDialog(this, 3) { capture() }.show()
                    DelayTime.DELAY_5 -> CountDownDialog(this, 5) { capture() }.show()
                }
            }
        }

        imageMainTopFlash.setOnClickListener {
            changeFlashModel()
            imageMainTopFlash.setBackgroundResource(getFlashModelBackground())
            // The preference and icon always change; the camera is updated only when the loader
            // reports support.
            if (cameraLoader.isSupported()) cameraLoader.updateFlashModel()
        }

        findViewById<ImageView>(R.id.imageMainTopDelay).setOnClickListener {
            delayPopupWindow.showAsDropDown(imageMainTopDelay, -200, 6, Gravity.CENTER)
        }

        findViewById<TextView>(R.id.textPhoto).setOnClickListener {
            launchActivity<PhotoActivity>()
        }

        findViewById<TextView>(R.id.textFilter).setOnClickListener {
            colorFilterSelectDialog.show()
        }

        findViewById<TextView>(R.id.textMark).setOnClickListener {
            markerDialog.show()
        }

        findViewById<VerticalSeekBar>(R.id.seekBarLight).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Inverts the slider: progress 0 gives brightness 1.0 and progress 30 gives 0.7.
                this@MainActivity.setWindowBrightness((100 - progress) / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

        })
    }

    /**
     * Below API 23 the camera starts directly. If camera permission is missing, no runtime request
     * is made: a dialog offers the system settings page and the preview is not started.
     */
    private fun checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0及以上需要动态检查权限
            val permissionList = ArrayList<String>()

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA)
            }
            if (permissionList.isEmpty()) {
                cameraOnResume()
            } else {
                ConfirmHorizontalDialog(
                    this,
                    "无相机权限",
                    "请开启相机权限,进行拍照",
                    "取消", "开启权限",
                    leftBtnFun = {},
                    rightBtnFun = {
                        gotoPermissionSetting()
                    }
                ).show()
            }
        } else {
            cameraOnResume()
        }
    }

    /**
     * The preview bitmap is always saved; the marker screenshot is added only when markers are
     * shown and the office mark only when enabled. The saved path arrives through
     * saveWaterMarkerResultLiveData.
     */
    internal fun capture() {
        playSound()
        viewModel.saveWaterPicture(
            currentMarkerType,
            gpuImageView.capture(),
            if (isShowMarker()) currentMarkerView.screenshot() else null,
            if (isOpenOfficeWater()) BitmapFactory.decodeResource(
                resources,
                R.mipmap.ic_common_office_marker
            ) else null
        )
    }

    /**
     * Valid only after setMarkView, which keeps exactly one child in the container; with no child
     * this access throws.
     */
    private val currentMarkerView: BaseMarkView
        get() = markerContainer[0] as BaseMarkView

    internal fun switchFilterTo(filter: GPUImageFilter) {
        // Compares only the filter class, so a new instance of the same class is not applied.
        if (currentImageFilter.javaClass != filter.javaClass) {
            currentImageFilter = filter
            gpuImageView.setFilter(currentImageFilter)
        }
    }

    private fun initObserver() {
        // Each saved picture path opens SavePictureActivity with it as the imagePath extra.
        viewModel.saveWaterMarkerResultLiveData.observe(this, Observer {
            val intent = Intent(this, SavePictureActivity::class.java)
            intent.putExtra("imagePath", it)
            startActivity(intent)
        })

        // Every tick of the time timer refreshes the marker so its time stays current.
        viewModel.timeLiveData.observe(this, Observer {
            updateMarkerConfigData()
        })
    }

    private fun setAddressAndWeatherData() {
        // Cached data is used only when both address and weather are present; otherwise both are
        // fetched again, and each callback refreshes the marker as it arrives.
        if (LocationHelper.currentAddressBean != null && LocationHelper.currentWeatherBean != null) {
            LocationHelper.currentAddressBean?.let {
                addressBean = it
                updateMarkerConfigData()
            }
            LocationHelper.currentWeatherBean?.let {
                weatherBean = it
                updateMarkerConfigData()
            }
        } else {
            LocationHelper.getAddressAndWeatherData({
                addressBean = it
                updateMarkerConfigData()
            }, {
                weatherBean = it
                updateMarkerConfigData()
            })
        }
    }

    /**
     * Replaces the container's single child with a new view for the type and fills it with current
     * data.
     */
    internal fun setMarkView(markType: MarkType) {
        currentMarkerType = markType
        markerContainer.removeAllViews()
        markerContainer.addView(
            getMarkViewByType(this, markType)
        )
        updateMarkerConfigData()
    }

    private fun updateMarkerConfigData() {
        currentMarkerView.updateConfig()
    }

    //更新地址的格式
    private fun updateAddressFormat(addressType: Int) {
        currentMarkerView.updateAddressFormat(addressType)
    }


    override fun onResume() {
        super.onResume()
        checkCameraPermission()
    }

    /**
     * The loader needs the view's pixel size. Before layout finishes, the listener waits for the
     * next layout pass, removes itself so it runs once, and then starts the camera.
     */
    private fun cameraOnResume() {
        updateGPUImageRotate()

        if (ViewCompat.isLaidOut(gpuImageView) && !gpuImageView.isLayoutRequested) {
            cameraLoader.onResume(gpuImageView.width, gpuImageView.height)
        } else {
            gpuImageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                @Suppress("UNUSED_PARAMETER")
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    gpuImageView.removeOnLayoutChangeListener(this)
                    cameraLoader.onResume(gpuImageView.width, gpuImageView.height)
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the start in cameraOnResume, so the preview stops whenever the screen leaves
        // the foreground.
        cameraLoader.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled; cancelled returns change nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                LOGIN_REQUEST_CODE//登录时返回
                -> {
                    // Login and VIP results both refresh the marker dialog.
                    markerDialog.refresh()
                }
                OPEN_VIP_SUCCESS
                -> { //成为vip时
                    markerDialog.refresh()
                }
                1025 -> {
                    // A missing extra reads as -1 and is ignored; otherwise the index is shifted
                    // by one, so 0 becomes format 1.
                    val addressType = data?.getIntExtra("addressType", -1) ?: -1
                    if (-1 != addressType) {
                        updateAddressFormat(addressType + 1)
                    }
                }

                1028 -> updateMarkerConfigData()
            }
        }
    }


    /**
     * Read and write storage must both be granted. This only checks and never requests.
     */
    internal fun checkStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0及以上需要动态检查权限
            val permissionList = ArrayList<String>()

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            return permissionList.isEmpty()
        } else {
            return true
        }
    }


    /**
     * Only checks; unlike checkCameraPermission, it shows no dialog.
     */
    internal fun haveCameraPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0及以上需要动态检查权限
            val permissionList = ArrayList<String>()

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA)
            }
            return permissionList.isEmpty()
        } else {
            return true
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismisses both dialogs and releases the sound pool.
        markerDialog.dismiss()
        colorFilterSelectDialog.dismiss()
        soundPool.release()
    }
}
