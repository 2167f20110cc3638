/*
 * Shows a WeChat-business watermark with a fixed shop name and a two-line content block. The first
 * line is a literal WeChat ID, and the second joins the CITY-format address and the AOI name with
 * a middle dot. All text is set once, during construction, and none of it is read from a config in
 * this class.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.widget.TextView

import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName

/**
 * 微商水印：店铺名、微信号与地点
 */
class WechatBusinessMarkerView(context: Context) : BaseMarkView(context) {

    init {
        layoutInflater.inflate(R.layout.marker_wechat_business_view,this)
        initView()
    }

    private fun initView(){
        val name = findViewById<TextView>(R.id.name)
        name.text = "我的店铺"
        val addressStr = "${getAddressByFormat(AddressFormat.CITY.intValue)}·${getAoiName(true)}"
        val data = "微信号: 1234567890\n${addressStr}"
        val content = findViewById<TextView>(R.id.content)
        content.text = data
    }

    override fun getMarkType(): MarkType {
        return MarkType.WECHAT_BUSINESS
    }
}
