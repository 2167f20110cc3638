package com.elnorio.meirishuiyinxiangji.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.sybeza.widget.AbsDialog

@SuppressLint("SetTextI18n")
class CountDownDialog(context: Context, private val time: Int, private val dismissCallback: () -> Unit) :
    AbsDialog(context, R.style.TransparentDialogStyle) {
    override fun getLayoutId(): Int = R.layout.dialog_count_down

    /**
     * Total length is time seconds with a one-second tick, so time = 5 gives 5000 ms and about
     * five ticks. The timer is created on first use.
     */
    private val countDownTimer: TimeCount by lazy { TimeCount(time * 1000L, 1000) }

    private val textTime: TextView by lazy { findViewById(R.id.text_count_down_time) }

    override fun initDialog() {
        super.initDialog()
        // The countdown starts as soon as the dialog is initialised and is cancelled when its
        // window goes, so onFinish does not fire if the dialog was closed another way.
        countDownTimer.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer.cancel()
    }


    /**
     * TimeCount计时器倒计时功能实现类
     *
     * @param millisInFuture    总时长(millisInFuture总的时间，countDownInterval间隔时间 )
     * @param countDownInterval 间隔时长
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {


        //计时完毕后触发
        override fun onFinish() {
            // The dialog closes before the callback runs, so the callback never sees it still
            // showing.
            dismiss()
            dismissCallback.invoke()
        }

        /**
         * 计时期间改变UI显示
         *
         * @param millisUntilFinished 剩余的毫秒数
         */
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds are rounded up so the label never shows 0 before onFinish. For
            // example, 2999 ms left shows 3 and 999 ms left shows 1.
            textTime.text = "${(millisUntilFinished / 1000) + 1}"
        }
    }

    override fun getWidthRatio(): Float = 1f
    override fun getHeightRatio(): Float = 1f
    /**
     * Back press and outside touch are turned off, so the dialog normally ends only when the
     * countdown finishes.
     */
    override fun cancelable(): Boolean = false
    override fun canceledOnTouchOutside(): Boolean= false
}
