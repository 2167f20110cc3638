/*
 * Draws the time/address/weather watermark across four TextViews: time, year, week plus weather,
 * and an address block. The constructor inflates the layout and fills it using fixed formats.
 * updateConfig re-reads the "timeAddressWeatherConfig" entry, or defaults, and rebuilds the
 * weather and address text from it. updateAddressFormat writes a new address format into that same
 * entry and then re-renders, so the stored config is the state both paths share. COMMON and
 * TIME_ADDRESS_WEATHER identify the view to the base class.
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
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.TimeAddressWeatherConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig
import com.sybeza.util.getStringRes

/**
 * @desc：时间地点天气水印
 */
class TimeAddressWeatherMarkerView: BaseMarkView {

    constructor(context: Context) : super(context) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // The layout must be inflated first, since initView looks up its TextViews by id.
        inflater.inflate(R.layout.marker_time_address_weather_view,this)

        initView()
    }

    private fun initView(){
        // Sample values that ignore stored config; updateConfig overwrites them.
        findViewById<TextView>(R.id.textTime).text = getTimeByDateFormat(DateFormat.TIME.intValue)
        findViewById<TextView>(R.id.textYear).text = getTimeByDateFormat(DateFormat.YEAR.intValue)
        val weekText = getTimeByDateFormat(DateFormat.WEEK.intValue)
        val weatherText = getWeatherByFormat(WeatherFormat.SIMPLE.intValue)
        findViewById<TextView>(R.id.textWeather).text = "$weekText $weatherText"
        // The city-level address and getAoiName(true) are passed, in that order, as the two
        // arguments of the string resource template.
        val addressText = String.format(getStringRes(R.string.time_weather_address_format), getAddressByFormat(AddressFormat.CITY.intValue), getAoiName(true))
        findViewById<TextView>(R.id.textAddress).text = addressText
    }

    override fun updateConfig() {
        val config = getConfig()
        // The time, year and week texts always use these fixed formats. The stored time item is
        // never read here; only the weather format comes from config.
        findViewById<TextView>(R.id.textTime).text = getTimeByDateFormat(DateFormat.TIME.intValue)
        findViewById<TextView>(R.id.textYear).text = getTimeByDateFormat(DateFormat.YEAR.intValue)
        val weekText = getTimeByDateFormat(DateFormat.WEEK.intValue)
        // The weather content holds a numeric format code; a non-numeric string makes toInt throw.
        val weatherText = getWeatherByFormat(config.weatherConfigBean.content.toInt())
        findViewById<TextView>(R.id.textWeather).text = "$weekText $weatherText"
        val builder = StringBuilder()
        // The address block is built in this order: custom text, address plus AOI name, then
        // coordinates. Every enabled line except the coordinates line ends with "\n", and with all
        // three off the block is empty.
        if (config.customContentConfigBean.isOpen){
            builder.append(config.customContentConfigBean.content)
            builder.append("\n")
        }
        if (config.addressConfigBean.isOpen){
            builder.append("${getAddressByFormat(config.addressConfigBean.content.toInt())} ${getAoiName()}")
            builder.append("\n")
        }
        if (config.lonAndLatConfigBean.isOpen){
            builder.append(getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt()))
        }
        findViewById<TextView>(R.id.textAddress).text = builder.toString()
    }

    private fun getConfig(): TimeAddressWeatherConfigFragment.TimeAddressWeatherConfig {
        val config = getMarkerConfig("timeAddressWeatherConfig", TimeAddressWeatherConfigFragment.TimeAddressWeatherConfig::class.java)
        // The fallback is not saved, so each call until the first save yields a fresh default
        // object.
        if (config == null){
            return TimeAddressWeatherConfigFragment.TimeAddressWeatherConfig(
                ConfigItemBean(false,"自定义文字"),
                ConfigItemBean(true,"天气",WeatherFormat.SIMPLE.intValue.toString()),
                ConfigItemBean(true,"时间",DateFormat.YEAR_WEEK.intValue.toString()),
                ConfigItemBean(true,"地点",AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
                ConfigItemBean(false,"经纬度",LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString())
            )}
        return config
    }

    /**
     * 修改地址显示格式
     */
    override fun updateAddressFormat(addressFormat: Int) {
        // getConfig may return the unsaved defaults. Saving here persists them together with the
        // new address format, so later reads find a stored entry.
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("timeAddressWeatherConfig", config)
        // Re-renders at once so the new address format shows without waiting for another caller.
        updateConfig()
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.COMMON
    }

    override fun getMarkType(): MarkType {
        return MarkType.TIME_ADDRESS_WEATHER
    }
}
