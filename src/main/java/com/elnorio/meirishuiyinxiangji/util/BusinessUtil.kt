/*
 * Keeps the app's on/off settings in the SharedPreferences file "shareAppFile". Getters read it
 * through ConfigSingleton.appContext, and setters write through putShareValue using the same file
 * name and key. Marker unlock state and the permission-dialog flag are stored the same way, but
 * each in its own file. The rest are small helpers: window brightness, picking one gallery image,
 * and compositing marker bitmaps onto a photo.
 */
package com.elnorio.meirishuiyinxiangji.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.evvilio.isVip
import com.sybeza.ConfigSingleton
import com.sybeza.util.dp2pxFloat
import com.sybeza.util.putShareValue
import com.sybeza.util.showToast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

private const val SHARE_KEY_HIDE_LOCATION_ADDRESS = "hideLocationAddress"

private const val SHARE_KEY_SAVE_NO_WATER_PIC = "saveNoWaterPic"// 无水印照片保存
private const val SHARE_KEY_SELF_PORTRAIT = "selfPortrait" // 自拍
private const val SHARE_KEY_TAKE_PHOTO_VOICE = "takePhotoVoice" // 拍照声音
private const val SHARE_KEY_OFFICE_WATER = "officeWater" // 公司水印

/**
 * Every getter and setter for the flags above must name this file and the same key, or a write
 * will never be seen by the matching read.
 */
private const val SHARE_APP_FILE = "shareAppFile"

private const val SHARE_KEY_IS_SHOW_CITY = "isShowCity"

private const val SHARE_KEY_IS_SHOW_MARKER = "isShowMarker"

fun isSaveNoWaterPic(): Boolean {
    return ConfigSingleton.appContext.getSharedPreferences(SHARE_APP_FILE, Context.MODE_PRIVATE)
        .getBoolean(SHARE_KEY_SAVE_NO_WATER_PIC, false)
}

fun isSelfPortrait(): Boolean {
    return ConfigSingleton.appContext.getSharedPreferences(SHARE_APP_FILE, Context.MODE_PRIVATE)
        .getBoolean(SHARE_KEY_SELF_PORTRAIT, false)
}

fun isOpenTakePhotoVoice(): Boolean {
    return ConfigSingleton.appContext.getSharedPreferences(SHARE_APP_FILE, Context.MODE_PRIVATE)
        .getBoolean(SHARE_KEY_TAKE_PHOTO_VOICE, false)
}

fun isOpenOfficeWater(): Boolean {
    return ConfigSingleton.appContext.getSharedPreferences(SHARE_APP_FILE, Context.MODE_PRIVATE)
        .getBoolean(SHARE_KEY_OFFICE_WATER, false)
}

fun changeSaveNoWaterPic(flag: Boolean) {
    changeFlag(SHARE_KEY_SAVE_NO_WATER_PIC, flag)
}

fun changeSelfPortrait(flag: Boolean) {
    changeFlag(SHARE_KEY_SELF_PORTRAIT, flag)
}

fun changeOpenTakePhotoVoice(flag: Boolean) {
    changeFlag(SHARE_KEY_TAKE_PHOTO_VOICE, flag)
}

fun changeOpenOfficeWater(flag: Boolean) {
    changeFlag(SHARE_KEY_OFFICE_WATER, flag)
}

private fun changeFlag(key: String, flag: Boolean) {
    putShareValue(SHARE_APP_FILE, key, flag)
}

// 是否隐藏定位信息
fun isHideLocationAddress(): Boolean {
    return ConfigSingleton.appContext.getSharedPreferences(SHARE_APP_FILE, Context.MODE_PRIVATE)
        .getBoolean(SHARE_KEY_HIDE_LOCATION_ADDRESS, false)
}

// 切换是否隐藏定位信息
fun changeHideLocationAddressValue() {
    // Reads the current value and stores its inverse, so two calls restore the original; with the
    // false default, the first call hides the address.
    putShareValue(SHARE_APP_FILE, SHARE_KEY_HIDE_LOCATION_ADDRESS, !isHideLocationAddress())
}

// 是否显示“市”
fun isShowCity(): Boolean {
    // Defaults to true, unlike the flags above, so the city is shown until
    // changeIsShowCityValue(false) is stored.
    return ConfigSingleton.appContext.getSharedPreferences(SHARE_APP_FILE, Context.MODE_PRIVATE)
        .getBoolean(SHARE_KEY_IS_SHOW_CITY, true)
}

fun changeIsShowCityValue(isShow: Boolean) {
    putShareValue(SHARE_APP_FILE, SHARE_KEY_IS_SHOW_CITY, isShow)
}

// 是否显示水印
fun isShowMarker(): Boolean {
    // Also defaults to true, so markers are drawn until the user turns them off.
    return ConfigSingleton.appContext.getSharedPreferences(SHARE_APP_FILE, Context.MODE_PRIVATE)
        .getBoolean(SHARE_KEY_IS_SHOW_MARKER, true)
}

fun changeIsShowMarkerValue(isShow: Boolean) {
    putShareValue(SHARE_APP_FILE, SHARE_KEY_IS_SHOW_MARKER, isShow)
}

fun Activity.getWindowBrightness(): Float {
    val window: Window = this.window
    val attributes = window.attributes
    // When the window follows the system brightness, this returns BRIGHTNESS_OVERRIDE_NONE (a
    // negative value); passing that back into setWindowBrightness keeps the system brightness
    // because it is below 0.
    return attributes.screenBrightness
}

fun Activity.setWindowBrightness(brightness: Float) {
    val window: Window = this.window
    val attributes: WindowManager.LayoutParams = window.attributes
    // 超出 0..1 范围时恢复系统亮度
    attributes.screenBrightness = if (brightness > 1.0 || brightness < 0) {
        WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
    } else brightness
    // Reassigning the attributes object is what applies the change to the window.
    window.attributes = attributes
}

/**
 * Opens the gallery for exactly one image with no camera entry; onSelect receives only the
 * realPath of the chosen item, and cancelling shows a toast instead.
 */
fun selectSinglePicture(activity: AppCompatActivity, onSelect: (String) -> Unit) {
    PictureSelector.create(activity)
        .openGallery(PictureMimeType.ofImage())
        .theme(R.style.PictureSelectorTheme)
        .imageEngine(CoilEngine)
        .setLanguage(0)
        .isPageStrategy(false)
        .maxSelectNum(1)
        .minSelectNum(1)
        .imageSpanCount(4)
        .isReturnEmpty(false)
        .selectionMode(1)
        .isPreviewImage(true)
        .isCamera(false)
        .forResult(object : OnResultCallbackListener<LocalMedia?> {
            override fun onResult(result: MutableList<LocalMedia?>?) {
                // A null or empty result skips onSelect entirely.
                result?.takeIf { it.isNotEmpty() }?.let {
                    onSelect(it[0]!!.realPath)
                }
            }

            override fun onCancel() {
                showToast("取消图片选择")
            }
        })
}

/**
 * Returns a new ARGB_8888 bitmap the size of sourceBitmap, with watermark at bottom-left and
 * officeMarker at bottom-right; either may be null and is then skipped. Paddings are dp converted
 * with dp2pxFloat: for a 1000x800 source, a 200x100 officeMarker and 16dp at density 2 (32px), it
 * lands at x = 1000 - 200 - 32 = 768, y = 800 - 100 - 32 = 668.
 */
fun createWaterMarkerBitmap(
    sourceBitmap: Bitmap,
    watermark: Bitmap?,
    officeMarker: Bitmap?,
    paddingLeft: Int = 16,
    paddingLeftBottom: Int = 16,
    paddingRight: Int = 16,
    paddingRightBottom: Int = 16
): Bitmap {
    val width = sourceBitmap.width
    val height = sourceBitmap.height

    val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(newBitmap)

    // The photo is drawn first so both markers paint over it.
    canvas.drawBitmap(sourceBitmap, 0f, 0f, null)

    watermark?.let {
        canvas.drawBitmap(it, dp2pxFloat(paddingLeft), (sourceBitmap.height - it.height - dp2pxFloat(paddingLeftBottom)).toFloat(), null)
    }

    officeMarker?.let {
        canvas.drawBitmap(it, (sourceBitmap.width - it.width - dp2pxFloat(paddingRight)).toFloat(), (sourceBitmap.height - it.height - dp2pxFloat(paddingRightBottom)).toFloat(), null)
    }

    canvas.save()
    canvas.restore()
    return newBitmap

}

fun isUnlock(markType: MarkType) : Boolean {
    // TIME_ADDRESS_WEATHER is always usable; any other type needs its stored unlock flag or
    // isVip() to be true.
    return markType == MarkType.TIME_ADDRESS_WEATHER || getMarkerIsUnLock(markType) || isVip()
}

fun saveUnLockMarker(markType: MarkType, isUnLock: Boolean) {
    // Unlock flags use a separate "UnlockMarker" file keyed by typeName, so types sharing a
    // typeName share one flag.
    putShareValue("UnlockMarker", markType.typeName, isUnLock)
}

fun getMarkerIsUnLock(markType: MarkType) : Boolean {
    return ConfigSingleton.appContext.getSharedPreferences("UnlockMarker", Context.MODE_PRIVATE).getBoolean(markType.typeName, false)
}

// 是否已经向用户申请过权限
fun haveShowRequestPermissionDialog() : Boolean {
    // Stays false until updateShowRequestPermissionDialog stores true; nothing here sets it back.
    return ConfigSingleton.appContext.getSharedPreferences("permissionFile", Context.MODE_PRIVATE).getBoolean("haveRequestPermission", false)
}

fun updateShowRequestPermissionDialog() {
    putShareValue("permissionFile", "haveRequestPermission", true)
}
