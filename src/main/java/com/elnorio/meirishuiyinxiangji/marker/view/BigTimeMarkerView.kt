/*
 * Builds the big-time watermark view: the headline is the current time text in the TIME format,
 * with one character coloured #FF952A through a ForegroundColorSpan, and a body of labelled lines
 * sits below it. Construction inflates the layout and renders the body with fixed date and city
 * formats. updateConfig rebuilds the headline and the body from a BigTimeConfig stored under
 * "bigTimeConfig"; the body's order is time, weather, address, coordinates, custom text.
 * updateAddressFormat changes only the address format, saves it under the same key and re-renders.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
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
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.BigTimeConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig
import com.sybeza.util.getColorByString

class BigTimeMarkerView(context: Context): BaseMarkView(context) {

    init {
        layoutInflater.inflate(R.layout.marker_big_time_view, this)

        initView()
    }

    private fun initView() {
        // setSpan on the range 2 to 3 needs a time string of at least three characters; a shorter
        // one makes SpannableStringBuilder throw IndexOutOfBoundsException.
        val titleBuilder = SpannableStringBuilder(getTimeByDateFormat(DateFormat.TIME.intValue))
        val colorSpan = ForegroundColorSpan(getColorByString("#FF952A"))
        // colour the character at index 2 of the time text
        titleBuilder.setSpan(colorSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val bigTimeTitle = findViewById<TextView>(R.id.bigTimeTitle)
        bigTimeTitle.text = titleBuilder

        // The first body uses fixed YEAR and CITY formats rather than the stored config until
        // updateConfig runs.
        val time = "日期: " + getTimeByDateFormat(DateFormat.YEAR.intValue)
        val address = "地点: " + "${getAddressByFormat(AddressFormat.CITY.intValue)} ${getAoiName(true)}"
        val content = findViewById<TextView>(R.id.content)
        content.text = "$time\n$address"
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.TIME
    }

    override fun getMarkType(): MarkType {
        return MarkType.BIG_MOMENT
    }

    override fun updateConfig() {
        // The headline is rebuilt on every update in the same way as in initView, so the time
        // shown is read afresh each time the config changes.
        val titleBuilder = SpannableStringBuilder(getTimeByDateFormat(DateFormat.TIME.intValue))
        val colorSpan = ForegroundColorSpan(getColorByString("#FF952A"))
        titleBuilder.setSpan(colorSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val bigTimeTitle = findViewById<TextView>(R.id.bigTimeTitle)
        bigTimeTitle.text = titleBuilder

        // Only the custom text line, which is last, omits the newline, so the body ends with a
        // newline whenever custom text is off; with the defaults (custom text and coordinates off)
        // it shows time, weather and address, each followed by a newline.
        val content = StringBuilder()
        val config = getConfig()
        if (config.timeConfigBean.isOpen) {
            // The stored content is the format's intValue as a string; toInt throws
            // NumberFormatException on non-numeric text.
            content.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            content.append("\n")
        }

        if (config.weatherConfigBean.isOpen) {
            content.append("${config.weatherConfigBean.title}: ${getWeatherByFormat(config.weatherConfigBean.content.toInt())}")
            content.append("\n")
        }

        if (config.addressConfigBean.isOpen) {
            // Here a space separates the formatted address from the AOI name, and getAoiName is
            // called without arguments.
            content.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())} ${getAoiName()}")
            content.append("\n")
        }

        if (config.lonAndLatConfigBean.isOpen) {
            content.append("${config.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt())}")
            content.append("\n")
        }

        if (config.customContentConfigBean.isOpen) {
            content.append("${config.customContentConfigBean.title}: ${config.customContentConfigBean.content}")
        }

        findViewById<TextView>(R.id.content).text = content.toString()
    }

    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        // The key must match the one getConfig reads, or the new format would not appear when
        // updateConfig reloads the config.
        saveMarkerConfig("bigTimeConfig", config)
        updateConfig()
    }

    /**
     * A null result from getMarkerConfig falls back to a default that has coordinates and custom
     * text off; the default is built anew on each call and is not saved.
     */
    private fun getConfig(): BigTimeConfigFragment.BigTimeConfig {
        return getMarkerConfig("bigTimeConfig", BigTimeConfigFragment.BigTimeConfig::class.java)
            ?: BigTimeConfigFragment.BigTimeConfig(
                customContentConfigBean = ConfigItemBean(false, "自定义文字"),
                weatherConfigBean = ConfigItemBean(
                    true,
                    "天气",
                    WeatherFormat.SIMPLE.intValue.toString()
                ),
                timeConfigBean = ConfigItemBean(
                    true,
                    "时间",
                    DateFormat.YEAR_WEEK.intValue.toString()
                ),
                addressConfigBean = ConfigItemBean(
                    true,
                    "地点",
                    AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString(),
                ),
                lonAndLatConfigBean = ConfigItemBean(
                    false,
                    "经纬度",
                    LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
                )
            )
    }

}
