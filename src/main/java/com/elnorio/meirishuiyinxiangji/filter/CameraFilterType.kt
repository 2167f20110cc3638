/*
 * Lists the camera's filter choices, turns each into a GPUImage filter and offers a bottom sheet
 * for choosing one. The list follows enum declaration order, and the mapping builds a fresh filter
 * object on every call. The dialog reports a tapped type to its caller and then redraws the whole
 * list without closing itself.
 */
package com.elnorio.meirishuiyinxiangji.filter

import android.content.Context
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.main.FilterSelectAdapter
import com.sybeza.widget.AbsDialog
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * 相机滤镜
 */
enum class CameraFilterType(val filterName: String) {
    /**
     * A plain GPUImageFilter draws the image unchanged.
     */
    NO_FILTER("原图"),
    GRAYSCALE("黑白"),
    SEPIA("怀旧"),
    CONTRAST("清晰"),
    SATURATION("鲜艳"),
    VIGNETTE("暗角"),
    SKETCH("素描")
}

fun getFilterList(): List<CameraFilterType> = CameraFilterType.values().toList()

/**
 * Each type has its own filter class, since the screens compare filters by class.
 */
fun CameraFilterType.getGPUFilterByCameraFilterType(): GPUImageFilter = when (this) {
    CameraFilterType.NO_FILTER -> GPUImageFilter()
    CameraFilterType.GRAYSCALE -> GPUImageGrayscaleFilter()
    CameraFilterType.SEPIA -> GPUImageSepiaToneFilter()
    // A contrast of 1.0 leaves the image as it is; 1.5 strengthens it.
    CameraFilterType.CONTRAST -> GPUImageContrastFilter(1.5f)
    // A saturation of 1.0 is unchanged; 1.6 makes colours stronger.
    CameraFilterType.SATURATION -> GPUImageSaturationFilter(1.6f)
    CameraFilterType.VIGNETTE -> GPUImageVignetteFilter()
    CameraFilterType.SKETCH -> GPUImageSketchFilter()
}

/**
 * 滤镜选择弹窗: the filter list at the bottom of the screen, the current one ticked.
 */
class SelectFilterDialog(
    context: Context,
    currentFilterType: CameraFilterType,
    private val onSelect: (CameraFilterType) -> Unit
) : AbsDialog(context) {

    /**
     * The caller is told first, then every row is redrawn.
     */
    private val adapter = FilterSelectAdapter(context, currentFilterType) {
        onSelect(it)
        notifySelectChanged()
    }

    override fun getLayoutId(): Int = R.layout.dialog_select_filter

    /**
     * A ratio of 1 makes AbsDialog size the window to the full screen width.
     */
    override fun getWidthRatio(): Float = 1f

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun initDialog() {
        super.initDialog()
        // AbsDialog calls initDialog after it has set the content view, so the list view can be
        // found here.
        findViewById<RecyclerView>(R.id.recyclerFilter).adapter = adapter
    }

    @Suppress("NotifyDataSetChanged")
    private fun notifySelectChanged() {
        adapter.notifyDataSetChanged()
    }
}
