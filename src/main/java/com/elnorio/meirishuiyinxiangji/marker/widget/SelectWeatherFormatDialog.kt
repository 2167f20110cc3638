/*
 * Lets the user choose between a simple and a complex weather format from a full-width sheet at
 * the bottom of the screen. initDialog labels each row with getWeatherByFormat's output for that
 * format. It also wires the same rows to dismiss and report the matching WeatherFormat.
 */
package com.elnorio.meirishuiyinxiangji.marker.widget

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.sybeza.widget.AbsDialog

class SelectWeatherFormatDialog(context: Context,val itemClick:(WeatherFormat)->Unit) : AbsDialog(context) {

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_weather_format
    }

    override fun getWidthRatio(): Float {
        return 1.0f
    }

    override fun initDialog() {
        super.initDialog()
        // There is no show override here, so these labels change only when initDialog runs.
        findViewById<TextView>(R.id.formatSimple).text = getWeatherByFormat(WeatherFormat.SIMPLE.intValue)
        findViewById<TextView>(R.id.formatComplex).text = getWeatherByFormat(WeatherFormat.COMPLEX.intValue)
        findViewById<TextView>(R.id.formatSimple).setOnClickListener {
            dismiss()
            itemClick(WeatherFormat.SIMPLE)
        }
        findViewById<TextView>(R.id.formatComplex).setOnClickListener {
            dismiss()
            itemClick(WeatherFormat.COMPLEX)
        }
    }

}
