/*
 * Publishes the current time once a second and the gallery path of each saved watermarked photo
 * through two LiveData fields. startTimeTimer schedules the clock on a java.util.Timer, and
 * onCleared cancels that timer. saveWaterPicture runs inside wrapExecute and combines the photo
 * with up to two marker bitmaps before saving it.
 */
package com.elnorio.meirishuiyinxiangji.main

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.TimeBean
import com.elnorio.meirishuiyinxiangji.marker.getTimeBean
import com.elnorio.meirishuiyinxiangji.util.createWaterMarkerBitmap
import com.elnorio.meirishuiyinxiangji.util.isSaveNoWaterPic
import com.elnorio.meirishuiyinxiangji.util.saveUnLockMarker
import com.sybeza.base.AbsViewModel
import com.sybeza.util.savePictureToGallery
import java.util.Timer
import java.util.TimerTask

class MainViewModel : AbsViewModel() {


    //当前的年月日时分秒
    val timeLiveData = MutableLiveData<TimeBean>()

    //保存带水印的图片结果
    val saveWaterMarkerResultLiveData = MutableLiveData<String>()

    /**
     * Timer runs its tasks on its own thread, which is why the tick uses postValue rather than
     * setting value.
     */
    private val timeTimer: Timer by lazy { Timer() }

    //开启时间定时器
    fun startTimeTimer() {
        // With delay 0 and period 1000 ms, the first value arrives immediately. Calling this again
        // adds a second task to the same timer, and after cancel the Timer rejects new schedules
        // with IllegalStateException.
        timeTimer.schedule(object : TimerTask() {
            override fun run() {
                //发送时间数据
                timeLiveData.postValue(getTimeBean())
            }

        }, 0, 1000)
    }

    /**
     * 合成水印图片
     * @param sourceBitmap
     * @param markerBitmap
     */
    fun saveWaterPicture(
        markType: MarkType,
        sourceBitmap: Bitmap,
        markerBitmap: Bitmap?,
        officeMarkerBitmap: Bitmap?
    ) {
        wrapExecute {
            saveUnLockMarker(markType, false)

            // The millisecond timestamp names both files, for example 12345.jpg for the
            // watermarked picture and source_12345.jpg for the optional plain copy.
            val currentTime = "${System.currentTimeMillis()}"+".jpg"
            //如果将非水印图片保存进相册
            if (isSaveNoWaterPic()) {
                sourceBitmap.savePictureToGallery("source_${currentTime}")
            }

            //合成带水印的图片
            val resultBitmap = createWaterMarkerBitmap(
                sourceBitmap, markerBitmap, officeMarkerBitmap, 16
            )

            //保存图片到相册并发送结果
            val realPath = resultBitmap.savePictureToGallery(currentTime)
            saveWaterMarkerResultLiveData.value = realPath
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the ticks so the timer thread does not outlive the ViewModel.
        timeTimer.cancel()
    }

}
