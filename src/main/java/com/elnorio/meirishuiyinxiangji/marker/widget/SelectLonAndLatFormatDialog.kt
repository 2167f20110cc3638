package com.elnorio.meirishuiyinxiangji.marker.widget

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.sybeza.widget.AbsDialog

/**
 * Bottom, full-width sheet offering three coordinate formats. A tap dismisses, then calls
 * itemClick.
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
        // Preview indices 1, 2 and 3 pair with FORMAT_ONE, FORMAT_TWO and FORMAT_THREE in
        // initListener. Keep them in step. Set once here, not on each show.
        findViewById<TextView>(R.id.formatOne).text = getLongitudeLatitudeByFormat(1)
        findViewById<TextView>(R.id.formatTwo).text = getLongitudeLatitudeByFormat(2)
        findViewById<TextView>(R.id.formatThree).text = getLongitudeLatitudeByFormat(3)
        initListener()
    }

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
