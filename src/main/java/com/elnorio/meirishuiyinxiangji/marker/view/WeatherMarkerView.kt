/*
 * Renders a weather watermark: a title showing the weather and a content block of labelled lines.
 * The constructor fills both with fixed formats. updateConfig rebuilds them from a config that
 * getConfig loads under "weatherConfig" or builds with defaults. updateAddressFormat writes a new
 * address format into that stored config and then redraws, so the stored config is the state all
 * three paths share.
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
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.WeatherConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

class WeatherMarkerView(context: Context) : BaseMarkView(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.marker_weather_view,this)
        initView()
    }

    /**
     * The initial text uses hard-coded formats rather than the config: weather SIMPLE, time YEAR
     * plus WEEK, and address CITY plus AOI name. What shows before the first updateConfig can
     * therefore differ from getConfig's defaults, which use YEAR_WEEK and
     * PROVINCE_CITY_DISTRICT_STREET.
     */
    private fun initView(){
        val title = findViewById<TextView>(R.id.title)
        title.text = getWeatherByFormat(WeatherFormat.SIMPLE.intValue)
        val timeString = "时间: ${getTimeByDateFormat(DateFormat.YEAR.intValue)} ${getTimeByDateFormat(DateFormat.WEEK.intValue)}"
        val addressStr = "地点: ${getAddressByFormat(AddressFormat.CITY.intValue)} ${getAoiName(true)}"
        val content = findViewById<TextView>(R.id.content)
        content.text = "${timeString}\n${addressStr}"
    }

    override fun updateConfig() {
        val config = getConfig()
        val title = findViewById<TextView>(R.id.title)
        // The weather item's isOpen flag is not checked, so the title is set on every update. Its
        // content must be a numeric string because toInt throws otherwise.
        title.text = getWeatherByFormat(config.weatherConfigBean.content.toInt())
        val builder = StringBuilder()
        // Enabled items add "title: value" lines in a fixed order: custom text, time, address,
        // coordinates. Every line except the coordinates line ends with a newline, so with
        // coordinates off the text ends in a line break.
        if (config.customContentConfigBean.isOpen) {
            builder.append("${config.customContentConfigBean.title}: ${config.customContentConfigBean.content}")
            builder.append("\n")
        }
        if (config.timeConfigBean.isOpen){
            builder.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            builder.append("\n")
        }
        if (config.addressConfigBean.isOpen){
            builder.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())} ${getAoiName()}")
            builder.append("\n")
        }
        if (config.lonAndLatConfigBean.isOpen){
            builder.append("${config.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt())}")
        }
        val content = findViewById<TextView>(R.id.content)
        content.text = builder.toString()
    }

    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        // The save must come first, because updateConfig reads the config again through getConfig
        // under this same key instead of reusing this object.
        saveMarkerConfig("weatherConfig",config)
        updateConfig()
    }

    /**
     * Nothing is cached. If getMarkerConfig returns null, a fresh default is built: custom text
     * off, weather SIMPLE, time YEAR_WEEK, address PROVINCE_CITY_DISTRICT_STREET, and coordinates
     * off in FORMAT_ONE.
     */
    private fun getConfig():WeatherConfigFragment.WeatherConfig{
        val data = getMarkerConfig("weatherConfig",WeatherConfigFragment.WeatherConfig::class.java)
        return data ?:
        WeatherConfigFragment.WeatherConfig(ConfigItemBean(false,"自定义文字"), ConfigItemBean(true,"天气",
            WeatherFormat.SIMPLE.intValue.toString()), ConfigItemBean(true,"时间", DateFormat.YEAR_WEEK.intValue.toString()),
            ConfigItemBean(true,"地点", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()), ConfigItemBean(false,"经纬度",
                LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()))
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.WEATHER
    }

    override fun getMarkType(): MarkType {
        return MarkType.WEATHER
    }

}
