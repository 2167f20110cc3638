/*
 * Shows a transparent, wrap-sized popup with three delay buttons. Tapping one closes the popup,
 * then passes the matching DelayTime to the callback given to the constructor.
 */
package com.elnorio.meirishuiyinxiangji.main.popupwindow

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.main.camera.DelayTime
import com.sybeza.ConfigSingleton

class DelayPopupWindow(val delayClick: (DelayTime) -> Unit) : PopupWindow() {

    init {
        // The layout is inflated with no parent, so its root's own size attributes are dropped.
        // The WRAP_CONTENT values set below size the window instead.
        val contentView =
            LayoutInflater.from(ConfigSingleton.appContext).inflate(R.layout.pupop_window_delay, null)

        setContentView(contentView)

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable lets the popup take key events such as back, and touches outside it also
        // dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        // 透明背景
        val colorDrawable = ColorDrawable(0x00FFFFFF)
        setBackgroundDrawable(colorDrawable)

        //绑定控件
        val imgDelay0: ImageView = contentView.findViewById(R.id.imgDelay0)
        val imgDelay3: ImageView = contentView.findViewById(R.id.imgDelay3)
        val imgDelay5: ImageView = contentView.findViewById(R.id.imgDelay5)
        imgDelay0.setOnClickListener {
            // The popup is dismissed before the callback is invoked, so the callback runs with the
            // popup already closed.
            dismiss()
            delayClick.invoke(DelayTime.DELAY_0)
        }

        imgDelay3.setOnClickListener {
            dismiss()
            delayClick.invoke(DelayTime.DELAY_3)
        }
        imgDelay5.setOnClickListener {
            dismiss()
            delayClick.invoke(DelayTime.DELAY_5)
        }

    }
}
