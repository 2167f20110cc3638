/*
 * Shows one image file for editing and saves it with a watermark. The file path arrives in the
 * intent; the image is decoded, passed through the current GPUImage filter and shown in a
 * PhotoView, with a marker view and an optional office marker image laid over it. The two dialogs
 * are created lazily on first use; their callbacks change the marker type, the filter or the
 * overlay layout. Picking a locked marker opens the VIP dialog, which leads to login, the VIP
 * screen or a full-screen ad that unlocks it. A view-model timer refreshes the marker, and a
 * finished save opens SavePictureActivity and closes this screen.
 */
package com.elnorio.meirishuiyinxiangji.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.filter.CameraFilterType
import com.elnorio.meirishuiyinxiangji.filter.SelectFilterDialog
import com.elnorio.meirishuiyinxiangji.filter.getGPUFilterByCameraFilterType
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.MarkerDialog
import com.elnorio.meirishuiyinxiangji.marker.gotoConfigByMarkerType
import com.elnorio.meirishuiyinxiangji.marker.getMarkViewByType
import com.elnorio.meirishuiyinxiangji.ui.LoginActivity
import com.elnorio.meirishuiyinxiangji.ui.VipActivity
import com.elnorio.meirishuiyinxiangji.util.changeIsShowMarkerValue
import com.elnorio.meirishuiyinxiangji.util.isOpenOfficeWater
import com.elnorio.meirishuiyinxiangji.util.isShowMarker
import com.elnorio.meirishuiyinxiangji.util.saveUnLockMarker
import com.elnorio.meirishuiyinxiangji.widget.CommonToolbar
import com.elnorio.meirishuiyinxiangji.widget.OpenVipDialog
import com.evvilio.ad.showFullScreenAd
import com.evvilio.haveLogin
import com.sybeza.util.getColorRes
import com.sybeza.util.launchActivityForResult
import com.sybeza.util.logInfo
import com.sybeza.util.showToast
import com.jaeger.library.StatusBarUtil
import com.luck.picture.lib.photoview.PhotoView
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class EditImageActivity : BaseActivity<MainViewModel>() {

    /**
     * Set from the intent in parseIntent; an empty value makes the activity toast and finish.
     */
    private lateinit var imagePath: String
    internal var currentMarkerType = MarkType.TIME_ADDRESS_WEATHER
    /**
     * First built in parseIntent and replaced on every setMarkView; the timer observer and the
     * save button read whichever instance is current.
     */
    private lateinit var currentMarkView: BaseMarkView
    /**
     * Starts as a plain GPUImageFilter; switchFilterTo compares against its class, not its
     * parameters.
     */
    private var currentCameraFilter: GPUImageFilter = GPUImageFilter()
    internal var currentFilterType: CameraFilterType = CameraFilterType.NO_FILTER
    /**
     * Written by the marker dialog's locked-marker callback just before openVipDialog.show(), and
     * read later by the ad callback, so it must be set before that dialog is shown.
     */
    internal lateinit var unLockMarkType: MarkType

    companion object {
        private const val TAG = "EditImageActivity"
        const val BUNDLE_KEY_IMAGE_PATH = "imagePath"
        /**
         * Both request codes are matched in onActivityResult.
         */
        const val OPEN_VIP_SUCCESS = 10001
        const val LOGIN_REQUEST_CODE = 1000

    }

    /**
     * The first callback sends a logged-out user to LoginActivity instead of VipActivity. The
     * second shows a full-screen ad; its completion block stores the unlock for unLockMarkType,
     * selects that type in the marker dialog and shows it.
     */
    private val openVipDialog by lazy {
        OpenVipDialog(this, {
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


    /**
     * Callbacks in order: hide the marker (persisted as false), anchor the overlays above
     * guidelinePercent50, anchor them back to the bottom of toolBar, select a marker type, open a
     * type's config, and handle a locked type.
     */
    private val markerDialog: MarkerDialog by lazy {
        MarkerDialog(
            this, currentMarkerType, {
                changeIsShowMarkerValue(false)
                findViewById<FrameLayout>(R.id.markerViewContainer).visibility = View.GONE
            }, {
                val params =
                    findViewById<FrameLayout>(R.id.markerViewContainer).layoutParams as ConstraintLayout.LayoutParams
                params.bottomToTop = R.id.guidelinePercent50
                // Clearing the other bottom constraint leaves each overlay with exactly one bottom
                // anchor; the other layout callback does the reverse.
                params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                // Reassigning layoutParams makes the view apply the changed constraints.
                findViewById<FrameLayout>(R.id.markerViewContainer).layoutParams = params

                val officeMarkerParams =
                    findViewById<ImageView>(R.id.imgOfficeMarker).layoutParams as ConstraintLayout.LayoutParams
                officeMarkerParams.bottomToTop = R.id.guidelinePercent50
                officeMarkerParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                findViewById<ImageView>(R.id.imgOfficeMarker).layoutParams = officeMarkerParams
            }, {
                val params =
                    findViewById<FrameLayout>(R.id.markerViewContainer).layoutParams as ConstraintLayout.LayoutParams
                params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                params.bottomToBottom = R.id.toolBar
                findViewById<FrameLayout>(R.id.markerViewContainer).layoutParams = params

                val officeMarkerParams =
                    findViewById<ImageView>(R.id.imgOfficeMarker).layoutParams as ConstraintLayout.LayoutParams
                officeMarkerParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                officeMarkerParams.bottomToBottom = R.id.toolBar
                findViewById<ImageView>(R.id.imgOfficeMarker).layoutParams = officeMarkerParams
            }, {
                currentMarkerType = it
                // The hide callback may have set the container to GONE, so choosing a type shows
                // it again.
                findViewById<FrameLayout>(R.id.markerViewContainer).visibility = View.VISIBLE
                setMarkView(it)
            }, {
                gotoConfigByMarkerType(this, it)
            }, {
                this.unLockMarkType = it
                openVipDialog.show()
            }, isEdit = true
        )
    }

    private val filterSelectDialog: SelectFilterDialog by lazy {
        SelectFilterDialog(this,currentFilterType) {
            currentFilterType = it
            // switchFilterTo reloads the picture only when the new filter's class differs from the
            // current one.
            switchFilterTo(it.getGPUFilterByCameraFilterType())
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_edit_image

    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
    }

    override fun initView() {
        super.initView()
        // parseIntent must run first because it sets imagePath and the first marker view and
        // triggers the first picture load.
        parseIntent()
        initToolbar()
        initListener()
        // Passes the current filter to itself, so the class check fails and no reload happens; the
        // picture shown comes from the loadPicture call in parseIntent.
        switchFilterTo(currentCameraFilter)
        setMarkView(currentMarkerType)
        // Marker visibility comes from a stored preference, which the dialog's hide callback
        // writes.
        if (isShowMarker().not()) findViewById<FrameLayout>(R.id.markerViewContainer).visibility = View.GONE
        setOfficeMarker()
        initObserver()

        // Each tick posts to timeLiveData, and initObserver refreshes the marker view on it.
        viewModel.startTimeTimer()


    }

    private fun parseIntent() {
        // A missing extra becomes "", so both a missing and an empty path lead to the toast and
        // finish().
        imagePath = intent.getStringExtra(BUNDLE_KEY_IMAGE_PATH) ?: ""
        logInfo(TAG, "图片地址：$imagePath")
        if (imagePath.isEmpty()) {
            showToast("加载图片失败")
            finish()
            return
        }
        currentMarkView = getMarkViewByType(this, currentMarkerType)
        loadPicture()


    }

    private fun loadPicture() {
        // The file is decoded again from disk on every call and given only currentCameraFilter, so
        // filters replace each other instead of stacking.
        val bitmap = BitmapFactory.decodeFile(imagePath)
        GPUImage.getBitmapForMultipleFilters(bitmap, arrayListOf(currentCameraFilter)) {
            // The filtered bitmap comes back through the callback; a null result leaves the
            // current image in place.
            if (it != null) {
                findViewById<PhotoView>(R.id.imgPicture).setImageBitmap(it)
            }
        }
    }

    private fun initToolbar() {
        findViewById<TextView>(R.id.text_tool_bar_title).text = "编辑照片"
        findViewById<CommonToolbar>(R.id.toolbar).setDividerGone()
        findViewById<CommonToolbar>(R.id.toolbar).setTitleColor(R.color.colorWhite)
        findViewById<ImageView>(R.id.image_tool_bar_back).drawable.setTint(
            getColorRes(
                R.color.colorWhite
            )
        )
    }

    private fun initListener() {
        findViewById<TextView>(R.id.textMarker).setOnClickListener {
            markerDialog.show()
        }

        findViewById<TextView>(R.id.textFilter).setOnClickListener {
            filterSelectDialog.show()
        }

        // Saves the displayed, already filtered bitmap. The marker screenshot is sent only when
        // markers are shown, and the office marker resource is decoded only when that option is
        // on; otherwise each is null.
        findViewById<ImageView>(R.id.imgSave).setOnClickListener {
            viewModel.saveWaterPicture(
                currentMarkerType,
                findViewById<PhotoView>(R.id.imgPicture).drawable.toBitmap(),
                if (isShowMarker()) currentMarkView.screenshot() else null,
                if (isOpenOfficeWater()) BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_common_office_marker
                ) else null
            )
        }

    }

    internal fun switchFilterTo(filter: GPUImageFilter) {
        // Two filters of the same class but with different settings are treated as equal here, so
        // no reload follows.
        if (currentCameraFilter::class.java != filter::class.java) {
            currentCameraFilter = filter
            loadPicture()
        }
    }

    internal fun setMarkView(markType: MarkType) {
        currentMarkerType = markType
        // Clearing the container first keeps exactly one marker view in it.
        findViewById<FrameLayout>(R.id.markerViewContainer).removeAllViews()
        currentMarkView = getMarkViewByType(this, markType)
        findViewById<FrameLayout>(R.id.markerViewContainer).addView(currentMarkView)
        // Runs after addView, so the new view is already in the container when its config is
        // applied.
        currentMarkView.updateConfig()
    }

    private fun setOfficeMarker() {
        if (isOpenOfficeWater()) {
            findViewById<ImageView>(R.id.imgOfficeMarker).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imgOfficeMarker).visibility = View.GONE
        }
    }

    private fun initObserver() {
        // On every timer tick, the current marker view refreshes its config.
        viewModel.timeLiveData.observe(this) {
            currentMarkView.updateConfig()
        }
        viewModel.saveWaterMarkerResultLiveData.observe(this) {
            // The emitted value is passed on under the same image-path key that this activity
            // itself reads.
            startActivity(Intent(this, SavePictureActivity::class.java).apply {
                putExtra(BUNDLE_KEY_IMAGE_PATH, it)
            })
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. Both request codes lead to the same refresh, and that
        // call creates the lazy marker dialog if it does not exist yet.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                OPEN_VIP_SUCCESS -> {

                    markerDialog.refresh()

                }
                LOGIN_REQUEST_CODE -> {
                    markerDialog.refresh()

                }

            }
        }
    }


}
