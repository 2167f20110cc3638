/*
 * Shows a transparent, wrap-sized popup with three aspect-ratio buttons. Each tap closes the popup
 * and reports one PROPORTION value through the constructor's callback, which is used only by the
 * listeners and is not kept as a property.
 */
package com.elnorio.meirishuiyinxiangji.main.popupwindow

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.main.camera.PROPORTION
import com.sybeza.ConfigSingleton

class ProportionPopupWindow(proportionClickFun: (proportion: PROPORTION) -> Unit) : PopupWindow() {

    init {
        // With a null parent, the layout root's size attributes are ignored, hence the explicit
        // width and height below.
        val contentView = LayoutInflater.from(ConfigSingleton.appContext)
            .inflate(R.layout.popup_window_proportion_select, null)
        setContentView(contentView)

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // 透明背景
        val colorDrawable = ColorDrawable(0x00FFFFFF)
        setBackgroundDrawable(colorDrawable)

        //绑定控件
        val img1_1: ImageView = contentView.findViewById(R.id.img1_1)
        val img3_4: ImageView = contentView.findViewById(R.id.img3_4)
        val img9_16: ImageView = contentView.findViewById(R.id.img9_16)
        // Each listener dismisses the popup first, then calls the callback with one fixed
        // constant.
        img1_1.setOnClickListener {
            dismiss()
            proportionClickFun(PROPORTION.PROPORTION_1_1)
        }

        img3_4.setOnClickListener {
            dismiss()
            proportionClickFun(PROPORTION.PROPORTION_4_3)
        }
        img9_16.setOnClickListener {
            dismiss()
            proportionClickFun(PROPORTION.PROPORTION_16_9)
        }

    }
}
