/*
 * Draws the travel-day watermark: a day label in R.id.num above a content block with date,
 * address, weather and coordinates. The constructor inflates the layout and shows sample text.
 * updateConfig rebuilds both views from the "travelConfig" entry, or from defaults when absent.
 * updateAddressFormat saves a new address format to that entry and then re-renders, so the view
 * always reflects what was just stored. The base class sees category DAILY and type TRAVEL_DAYS.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkCategory
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.TravelConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

/**
 * @desc：旅行时光轴水印
 */
class TravelMarkerView: BaseMarkView {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.marker_travel_day_view,this)
        initView()
    }

    private fun initView(){
        // A sample day label shown until updateConfig replaces it with the configured text.
        findViewById<TextView>(R.id.num).text = "第一天"
        val timeText = getTimeByDateFormat(DateFormat.YEAR.intValue)
        val addressText = "${getAddressByFormat(AddressFormat.CITY.intValue)} ${getAoiName(true)}"
        findViewById<TextView>(R.id.content).text = timeText + "\n" + addressText
    }

    override fun updateConfig() {
        val config = getConfig()
        // The day label is set from the stored content whatever its isOpen flag. It is plain text,
        // so unlike the other items it is never parsed as a number.
        findViewById<TextView>(R.id.num).text = config.travelDayConfigBean.content
        val builder = StringBuilder()
        // Enabled lines follow this order: time, address, weather, coordinates. Each of these
        // holds a format code that must parse with toInt.
        if (config.timeConfigBean.isOpen){
            builder.append(getTimeByDateFormat(config.timeConfigBean.content.toInt()))
            builder.append("\n")
        }
        if (config.addressConfigBean.isOpen){
            builder.append(getAddressByFormat(config.addressConfigBean.content.toInt()))
            // The AOI name follows the address, separated by a space.
            builder.append(" ${getAoiName()}")
            builder.append("\n")
        }
        if (config.weatherConfigBean.isOpen){
            builder.append(getWeatherByFormat(config.weatherConfigBean.content.toInt()))
            builder.append("\n")
        }
        // The coordinates line closes the block with no newline, so the text ends in "\n" only
        // when this item is off.
        if (config.lonAndLatConfigBean.isOpen){
            builder.append(getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt()))
        }
        findViewById<TextView>(R.id.content).text = builder.toString()
    }

    /**
     * 修改地址显示格式
     */
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        // Persists the whole config, including any defaults that had not been stored before.
        saveMarkerConfig("travelConfig", config)
        updateConfig()
    }

    private fun getConfig(): TravelConfigFragment.TravelConfig {
        val config = getMarkerConfig("travelConfig", TravelConfigFragment.TravelConfig::class.java)
        // The fallback is not saved; its time and address codes match the YEAR and CITY formats
        // that initView uses.
        if (config == null){
            return TravelConfigFragment.TravelConfig(
                ConfigItemBean(true,"自定义内容","第一天"),
                ConfigItemBean(true,"时间",DateFormat.YEAR.intValue.toString()),
                ConfigItemBean(true,"地点",AddressFormat.CITY.intValue.toString()),
                ConfigItemBean(false,"经纬度",LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
                ConfigItemBean(false,"天气",WeatherFormat.SIMPLE.intValue.toString())
            )}
        return config
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.DAILY
    }

    override fun getMarkType(): MarkType {
        return MarkType.TRAVEL_DAYS
    }
}
