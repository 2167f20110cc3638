/*
 * Stores the camera's aspect proportion, delay and flash settings as integer codes in one private
 * preferences file. It also maps each setting back to its enum, a ratio or an icon resource. Each
 * save function writes a fixed code for each enum constant, and the matching getter turns the
 * codes back into constants. The icon getters and getAspectRatio read the stored value again on
 * every call. Separately, generateNV21Data packs an Image's planes into one NV21 array, and
 * generateJPEGData can compress that array to JPEG.
 */
package com.elnorio.meirishuiyinxiangji.main.camera

import android.content.Context.MODE_PRIVATE
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import com.elnorio.meirishuiyinxiangji.R
import com.sybeza.ConfigSingleton
import com.sybeza.util.putShareValue
import java.io.ByteArrayOutputStream

/**
 * All the settings share this file, and each key below holds an integer code rather than the enum
 * name.
 */
private const val SHARE_CAMERA_FILE = "shareCameraFile"
private const val SHARE_KEY_PROPORTION = "proportion"     // 比例
private const val SHARE_KEY_FLASH_MODEL = "flashModel"    // 闪光灯模式
private const val SHARE_KEY_DELAY_TIME = "delayTime"      // 延时拍摄

/**
 * Returns the short side over the long side: 4:3 gives 3/4 = 0.75, 16:9 gives 9/16 = 0.5625 and
 * 1:1 gives 1.
 */
fun getAspectRatio(): Float {
    return when (getProportion()) {
        PROPORTION.PROPORTION_1_1 -> 1F
        PROPORTION.PROPORTION_4_3 -> 0.75F
        PROPORTION.PROPORTION_16_9 -> 0.5625F
    }
}

fun getProportion(): PROPORTION {
    return when (
        ConfigSingleton.appContext.getSharedPreferences(
            SHARE_CAMERA_FILE,
            MODE_PRIVATE
        ).getInt(
            SHARE_KEY_PROPORTION,
            4
        )
    ) {
        // The stored codes are 1, 4 and 16. A missing key reads as 4 (4:3), while any other
        // unknown code falls to 16:9.
        1 -> PROPORTION.PROPORTION_1_1
        4 -> PROPORTION.PROPORTION_4_3
        16 -> PROPORTION.PROPORTION_16_9
        else -> PROPORTION.PROPORTION_16_9
    }
}

fun saveProportion(proportion: PROPORTION) {
    when (proportion) {
        PROPORTION.PROPORTION_1_1 -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_PROPORTION, 1)
        PROPORTION.PROPORTION_4_3 -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_PROPORTION, 4)
        PROPORTION.PROPORTION_16_9 -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_PROPORTION, 16)
    }
}

fun getProportionBackground(): Int {
    return when (getProportion()) {
        PROPORTION.PROPORTION_1_1 -> R.mipmap.ic_main_proportion_1_1
        PROPORTION.PROPORTION_4_3 -> R.mipmap.ic_main_proportion_3_4
        PROPORTION.PROPORTION_16_9 -> R.mipmap.ic_main_proportion_9_16
    }
}

fun saveDelayTime(delayTime: DelayTime) {
    when (delayTime) {
        DelayTime.DELAY_0 -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_DELAY_TIME, 0)
        DelayTime.DELAY_3 -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_DELAY_TIME, 3)
        DelayTime.DELAY_5 -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_DELAY_TIME, 5)
    }
}

fun getDelayTime(): DelayTime {
    return when (
        ConfigSingleton.appContext.getSharedPreferences(
            SHARE_CAMERA_FILE,
            MODE_PRIVATE
        ).getInt(
            SHARE_KEY_DELAY_TIME,
            0
        )
    ) {
        // Both a missing key and an unknown code give DELAY_0.
        0 -> DelayTime.DELAY_0
        3 -> DelayTime.DELAY_3
        5 -> DelayTime.DELAY_5
        else -> DelayTime.DELAY_0
    }
}

fun getDelayTimeBackground(): Int {
    return when (getDelayTime()) {
        DelayTime.DELAY_0 -> R.mipmap.ic_main_delay_0
        DelayTime.DELAY_3 -> R.mipmap.ic_main_delay_3
        DelayTime.DELAY_5 -> R.mipmap.ic_main_delay_5
    }
}

fun saveFlashModel(flashModel: FlashModel) {
    when (flashModel) {
        FlashModel.AUTO -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_FLASH_MODEL, 0)
        FlashModel.OPEN -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_FLASH_MODEL, 1)
        FlashModel.CLOSE -> putShareValue(SHARE_CAMERA_FILE, SHARE_KEY_FLASH_MODEL, 2)
    }
}

/**
 * Cycles AUTO to OPEN to CLOSE and back to AUTO, saving the next mode at once.
 */
fun changeFlashModel() {
    when (getFlashModel()) {
        FlashModel.AUTO -> saveFlashModel(FlashModel.OPEN)
        FlashModel.OPEN -> saveFlashModel(FlashModel.CLOSE)
        FlashModel.CLOSE -> saveFlashModel(FlashModel.AUTO)
    }
}

fun getFlashModel(): FlashModel {
    return when (
        ConfigSingleton.appContext.getSharedPreferences(
            SHARE_CAMERA_FILE,
            MODE_PRIVATE
        ).getInt(
            SHARE_KEY_FLASH_MODEL,
            0
        )
    ) {
        // A missing or unknown code falls back to AUTO.
        0 -> FlashModel.AUTO
        1 -> FlashModel.OPEN
        2 -> FlashModel.CLOSE
        else -> FlashModel.AUTO
    }
}

fun getFlashModelBackground(): Int {
    return when (getFlashModel()) {
        FlashModel.AUTO -> R.drawable.ic_flash_auto
        FlashModel.OPEN -> R.drawable.ic_flash_open
        FlashModel.CLOSE -> R.drawable.ic_flash_close
    }
}

/**
 * Compresses the whole frame at quality 100. nv21 is expected in NV21 layout, such as the output
 * of generateNV21Data.
 */
fun generateJPEGData(nv21: ByteArray, width: Int, height: Int): ByteArray {
    val jpegData = ByteArrayOutputStream()
    val yuvImage = YuvImage(nv21, ImageFormat.NV21, width, height, null)
    yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, jpegData)
    return jpegData.toByteArray()
}

/**
 * Copies the crop of a three-plane YUV image into one NV21 array: full-size luma first, then
 * half-resolution chroma interleaved as V,U pairs.
 */
fun Image.generateNV21Data(): ByteArray {
    val crop = cropRect
    val format = format
    val width = crop.width()
    val height = crop.height()
    val planes = planes
    // For YUV_420_888 the format reports 12 bits per pixel, so a 640x480 crop needs 640*480*12/8 =
    // 460800 bytes.
    val data = ByteArray(width * height * ImageFormat.getBitsPerPixel(format) / 8)
    // Holds one strided source row before its samples are picked out.
    val rowData = ByteArray(planes[0].rowStride)

    var channelOffset = 0
    var outputStride = 1
    for (i in planes.indices) {
        when (i) {
            0 -> {   //Y  ---------------------------------------
                channelOffset = 0
                outputStride = 1
            }
            1 -> {   //U  ---------------------------------------
                // U starts one byte after V, so the chroma area alternates V,U. With stride 2,
                // each chroma plane fills every other byte.
                channelOffset = width * height + 1
                outputStride = 2
            }
            2 -> {   //V  ---------------------------------------
                channelOffset = width * height
                outputStride = 2
            }
        }
        val buffer = planes[i].buffer
        val rowStride = planes[i].rowStride
        val pixelStride = planes[i].pixelStride
        // The chroma planes are subsampled by two in both directions, so for planes 1 and 2 the
        // width, height and crop origin are halved.
        val shift = if (i == 0) 0 else 1
        val w = width shr shift
        val h = height shr shift
        buffer.position(rowStride * (crop.top shr shift) + pixelStride * (crop.left shr shift))
        for (row in 0 until h) {
            var length: Int
            if (pixelStride == 1 && outputStride == 1) {
                length = w
                buffer.get(data, channelOffset, length)
                channelOffset += length
            } else {
                // Reads only up to the last sample instead of a full stride, because the final row
                // may lack trailing padding. With w=320 and pixelStride 2, this reads 639 bytes.
                length = (w - 1) * pixelStride + 1
                buffer.get(rowData, 0, length)
                for (col in 0 until w) {
                    data[channelOffset] = rowData[col * pixelStride]
                    channelOffset += outputStride
                }
            }
            // Jumps over the rest of the stride to the start of the next row. This is skipped
            // after the last row, where the buffer may end early.
            if (row < h - 1) {
                buffer.position(buffer.position() + rowStride - length)
            }
        }
    }
    return data
}
