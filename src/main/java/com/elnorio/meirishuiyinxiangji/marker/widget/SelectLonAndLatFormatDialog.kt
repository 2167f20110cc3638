/*
 * Lets the user pick one of three longitude/latitude formats from a full-width sheet at the bottom
 * of the screen. initDialog writes each row's preview text from getLongitudeLatitudeByFormat. It
 * then attaches listeners that dismiss the dialog and report the chosen LongitudeAndLatitudeFormat
 * through itemClick.
 */
package com.elnorio.meirishuiyinxiangji.marker.widget

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.sybeza.widget.AbsDialog

/**
 * itemClick is a public val, so callers can read it but it stays fixed for the dialog's lifetime.
 */
class SelectLonAndLatFormatDialog(context: Context,val itemClick:(LongitudeAndLatitudeFormat)->Unit) : AbsDialog(context) {

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_lon_lat_format
    }

    override fun getWidthRatio(): Float {
        return 1.0f
    }

    override fun initDialog() {
        super.initDialog()
        // The previews pair with the formats that initListener reports. Set once here, not on
        // each show.
        findViewById<TextView>(R.id.formatOne).text =
            getLongitudeLatitudeByFormat(LongitudeAndLatitudeFormat.FORMAT_ONE.intValue)
        findViewById<TextView>(R.id.formatTwo).text =
            getLongitudeLatitudeByFormat(LongitudeAndLatitudeFormat.FORMAT_TWO.intValue)
        findViewById<TextView>(R.id.formatThree).text =
            getLongitudeLatitudeByFormat(LongitudeAndLatitudeFormat.FORMAT_THREE.intValue)
        initListener()
    }

    /**
     * Tapping a row calls dismiss before itemClick, so the callback runs after the dialog has been
     * asked to close.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.formatOne).setOnClickListener {
            dismiss()
            itemClick(LongitudeAndLatitudeFormat.FORMAT_ONE)
        }
        findViewById<TextView>(R.id.formatTwo).setOnClickListener {
            dismiss()
            itemClick(LongitudeAndLatitudeFormat.FORMAT_TWO)
        }
        findViewById<TextView>(R.id.formatThree).setOnClickListener {
            dismiss()
            itemClick(LongitudeAndLatitudeFormat.FORMAT_THREE)
        }
    }

}
