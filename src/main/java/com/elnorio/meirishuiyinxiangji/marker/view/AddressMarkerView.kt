/*
 * Builds the address-clock watermark view: construction inflates its layout and fills a title with
 * the AOI name and a two-line body of time and address. updateConfig later rebuilds the body from
 * an AddressConfig, adding one "title: value" line for each enabled item in a fixed order: custom
 * text, time, address, weather, coordinates. getConfig loads that config under the key
 * "addressClockConfig", or builds a default when nothing comes back. updateAddressFormat stores a
 * new address format under the same key and re-renders, because updateConfig reloads the config
 * through getConfig.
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
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.AddressClockFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

class AddressMarkerView(context: Context) : BaseMarkView(context) {

    init {
        // Inflating with this as the root attaches the layout to the view, so the findViewById
        // calls in initViewData only find title and content after this line has run.
        LayoutInflater.from(context).inflate(R.layout.marker_address_clock_view, this)

        initViewData()
    }

    private fun initViewData() {
        val title = findViewById<TextView>(R.id.title)
        title.text = getAoiName(true)

        // The first render uses the fixed YEAR and CITY formats, not the stored config, so user
        // settings appear only once updateConfig runs.
        val time = "时间: " + getTimeByDateFormat(DateFormat.YEAR.intValue)
        val address = "地点: " + getAddressByFormat(AddressFormat.CITY.intValue) + "·" + getAoiName(true)

        val content = findViewById<TextView>(R.id.content)
        content.text = "$time\n$address"
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.ADDRESS
    }

    override fun getMarkType(): MarkType {
        return MarkType.ADDRESS_CLOCK
    }

    override fun updateConfig() {
        val title = findViewById<TextView>(R.id.title)
        title.text = getAoiName(true)

        val config = getConfig()
        // Every enabled item except coordinates ends with a newline, so turning coordinates off
        // leaves a trailing newline; with the defaults (custom text off, the rest on) the body has
        // four lines: time, address, weather, coordinates.
        val content = StringBuilder()
        if (config.customContentConfigBean.isOpen) {
            content.append("${config.customContentConfigBean.title}: ${config.customContentConfigBean.content}")
            content.append("\n")
        }

        if (config.timeConfigBean.isOpen) {
            // The item's content holds a format's intValue as a decimal string, for example
            // DateFormat.YEAR_WEEK.intValue.toString() in the default; toInt throws
            // NumberFormatException if the stored text is not numeric.
            content.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            content.append("\n")
        }
        if (config.addressConfigBean.isOpen) {
            content.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())}")
            // The AOI name goes straight after the formatted address with no separator, and
            // getAoiName is called without the true argument used in initViewData.
            content.append(getAoiName())
            content.append("\n")

        }
        if (config.weatherConfigBean.isOpen) {
            content.append("${config.weatherConfigBean.title}: ${getWeatherByFormat(config.weatherConfigBean.content.toInt())}")
            content.append("\n")
        }
        if (config.lonAndLatConfigBean.isOpen) {
            content.append("${config.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt())}")
        }

        findViewById<TextView>(R.id.content).text = content.toString()
    }

    /**
     * getMarkerConfig may return null, so a fresh default is built on each call; the default is
     * never saved here, so changes to it persist only through saveMarkerConfig, as in
     * updateAddressFormat.
     */
    private fun getConfig(): AddressClockFragment.AddressConfig {
        return getMarkerConfig("addressClockConfig", AddressClockFragment.AddressConfig::class.java)
            ?: AddressClockFragment.AddressConfig(
                customContentConfigBean = ConfigItemBean(false, "自定义文字"),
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
                    true,
                    "经纬度",
                    LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
                ),
                weatherConfigBean = ConfigItemBean(true, "天气", WeatherFormat.SIMPLE.intValue.toString())
            )
    }

    /**
     * Reads the current config, or the default, so the other items keep their settings and only
     * the address format changes before the save and redraw.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("addressClockConfig", config)
        updateConfig()
    }

}
