/*
 * Builds the brand watermark view: it inflates its layout and, in initView only, sets a fixed shop
 * name and a right-hand block of a fixed WeChat line, a city·AOI address and a date followed by a
 * weekday. The class overrides only getMarkType, so its text is written once, at construction.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat

class BrandMarkerView(context: Context) : BaseMarkView(context) {

    init {
        layoutInflater.inflate(R.layout.marker_brand_view, this)

        initView()
    }

    private fun initView() {
        val shopName = findViewById<TextView>(R.id.shopName)
        shopName.text = "我的店铺"

        // The address joins the CITY-format address and getAoiName(true) with a middle dot.
        val address = "${getAddressByFormat(AddressFormat.CITY.intValue)}·${getAoiName(true)}"
        // The YEAR and WEEK formats are read in two separate calls and joined with a space.
        val time = "${getTimeByDateFormat(DateFormat.YEAR.intValue)} ${getTimeByDateFormat(DateFormat.WEEK.intValue)}"

        val content = findViewById<TextView>(R.id.right_content)
        content.text = "微信号: 1234567890\n$address\n$time"
    }

    override fun getMarkType(): MarkType {
        return MarkType.BRAND
    }

}
