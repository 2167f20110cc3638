/*
 * Draws the time watermark: a title TextView holding the date, and a content TextView of labelled
 * lines. Construction inflates the layout and fills in fixed sample lines. updateConfig rebuilds
 * the content from the "timeConfig" entry, or from defaults when none is stored.
 * updateAddressFormat changes only the address format, saves the whole config under the same key
 * and re-renders, so reads and writes go through that one key. TIME is returned as both category
 * and type.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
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
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.TimeConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

/**
 * @desc：时间
 */
class TimeMarkerView: BaseMarkView {
    constructor(context: Context) : super(context) {
        // The layout must exist before initView looks up R.id.markerTimeTitle and R.id.content.
        layoutInflater.inflate(R.layout.marker_time_view,this)
        initView()
    }

    private fun initView(){
        // The title uses YEAR format here and in updateConfig; no config item controls it.
        findViewById<TextView>(R.id.markerTimeTitle).text = getTimeByDateFormat(DateFormat.YEAR.intValue)
        val timeText = "时间: ${getTimeByDateFormat(DateFormat.TIME.intValue)}"
        val weatherText = "天气: ${getWeatherByFormat(WeatherFormat.SIMPLE.intValue)}"
        val addressText = "地点: ${getAddressByFormat(AddressFormat.CITY.intValue)} ${getAoiName(true)}"
        // Placeholder lines for time, weather and address, replaced when updateConfig runs.
        findViewById<TextView>(R.id.content).text = "${timeText}\n${weatherText}\n${addressText}"
    }

    /**
     * Lines appear in a fixed order: time, weather, address, coordinates, custom text. Each label
     * is the item's stored title, so a changed title changes the label text.
     */
    override fun updateConfig() {
        findViewById<TextView>(R.id.markerTimeTitle).text = getTimeByDateFormat(DateFormat.YEAR.intValue)
        val builder = StringBuilder()
        val config = getConfig()
        if (config.timeConfigBean.isOpen) {
            // Time, weather, address and coordinate items store numeric format codes; content that
            // does not parse makes toInt throw NumberFormatException.
            builder.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            builder.append("\n")
        }
        if (config.weatherConfigBean.isOpen) {
            builder.append("${config.weatherConfigBean.title}: ${getWeatherByFormat(config.weatherConfigBean.content.toInt())}")
            builder.append("\n")
        }
        if (config.addressConfigBean.isOpen) {
            builder.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())} ${getAoiName()}")
            builder.append("\n")
        }
        if (config.lonAndLatConfigBean.isOpen) {
            builder.append("${config.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt())}")
            builder.append("\n")
        }
        // Custom content is free text shown as is, without toInt, and as the last line it gets no
        // trailing newline.
        if (config.customContentConfigBean.isOpen) {
            builder.append("${config.customContentConfigBean.title}: ${config.customContentConfigBean.content}")
        }
        findViewById<TextView>(R.id.content).text = builder.toString()
    }

    /**
     * 修改地址显示格式
     */
    override fun updateAddressFormat(addressFormat: Int) {
        // If nothing is stored yet, this saves the defaults along with the new address format.
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("timeConfig", config)
        updateConfig()
    }

    private fun getConfig(): TimeConfigFragment.TimeConfig {
        val config = getMarkerConfig("timeConfig", TimeConfigFragment.TimeConfig::class.java)
        // The defaults are not written back, so until a save happens every call returns a new
        // default object.
        if (config == null){
            return TimeConfigFragment.TimeConfig(
                ConfigItemBean(false,"自定义文字"),
                ConfigItemBean(true,"天气",WeatherFormat.SIMPLE.intValue.toString()),
                ConfigItemBean(true,"时间",DateFormat.YEAR_WEEK.intValue.toString()),
                ConfigItemBean(true,"地点",AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
                ConfigItemBean(false,"经纬度",LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString())
            )}
        return config
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.TIME
    }

    override fun getMarkType(): MarkType {
        return MarkType.TIME
    }
}
