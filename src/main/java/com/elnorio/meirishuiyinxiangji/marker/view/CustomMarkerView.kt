/*
 * Renders the customizable watermark, which is an optional title line above a block of time,
 * weather, address and coordinate lines. Construction inflates the layout and fills it with
 * preview text built from fixed formats. updateConfig then rebuilds both views from the
 * configuration stored under the key "customConfig". getConfig reads that stored object or builds
 * a default one. updateAddressFormat changes the address format, saves the whole object back under
 * the same key and redraws, so later reads see the new format.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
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
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.CustomConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

class CustomMarkerView(context: Context) : BaseMarkView(context) {

    init {
        // Inflating with this view as the root attaches the layout's children to it, so the
        // findViewById lookups in initView only work after this call.
        LayoutInflater.from(context).inflate(R.layout.marker_custom_view, this)
        initView()
    }

    private fun initView() {
        // The preview text ignores the stored configuration and uses fixed formats; updateConfig
        // replaces it the first time it runs.
        findViewById<TextView>(R.id.textMarkCustomTitle).text = "自定义文字"

        val time = getTimeByDateFormat(DateFormat.YEAR_WEEK.intValue)
        val weatherText = getWeatherByFormat(WeatherFormat.SIMPLE.intValue)
        val address = getAddressByFormat(AddressFormat.CITY.intValue)
        val aoiName = getAoiName(true)
        // Builds three lines, with the address and the AOI name sharing the last line and
        // separated by a middle dot.
        findViewById<TextView>(R.id.right_content).text = "$time\n$weatherText\n$address·$aoiName"
    }

    override fun updateConfig() {

        // The config is fetched once here, so every line below is built from the same snapshot.
        val markerCustomConfig = getConfig()
        if (markerCustomConfig.customContentConfigBean.isOpen) {
            findViewById<TextView>(R.id.textMarkCustomTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textMarkCustomTitle).text =
                markerCustomConfig.customContentConfigBean.content
        } else {
            // GONE rather than INVISIBLE, so the hidden title gives up its space in the layout.
            findViewById<TextView>(R.id.textMarkCustomTitle).visibility = View.GONE
        }

        // Lines are appended in a fixed order (time, weather, address, coordinates), whatever
        // order the config object holds its items in. The coordinates line adds no newline after
        // it. Each content value is a format code parsed with toInt, so it must be an integer
        // string or NumberFormatException is thrown.
        val sb = StringBuilder()
        if (markerCustomConfig.timeConfigBean.isOpen) {
            sb.append(getTimeByDateFormat(markerCustomConfig.timeConfigBean.content.toInt()))
            sb.append("\n")
        }
        if (markerCustomConfig.weatherConfigBean.isOpen) {
            sb.append(getWeatherByFormat(markerCustomConfig.weatherConfigBean.content.toInt()))
            sb.append("\n")
        }
        if (markerCustomConfig.addressConfigBean.isOpen) {
            sb.append(getAddressByFormat(markerCustomConfig.addressConfigBean.content.toInt()))
            sb.append("\n")
        }
        if (markerCustomConfig.lonAndLatConfigBean.isOpen) {
            sb.append(
                getLongitudeLatitudeByFormat(
                    markerCustomConfig.lonAndLatConfigBean.content.toInt()
                )
            )
        }
        // If every item is closed the builder stays empty and the view shows an empty string.
        findViewById<TextView>(R.id.right_content).text = sb.toString()
    }

    /**
     * The format is stored as its string form, for example 3 becomes "3", so the toInt calls in
     * updateConfig can parse it back. updateConfig fetches the config again through getConfig
     * instead of receiving this object, so the save must come first for the redraw to use the new
     * format.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("customConfig", config)
        updateConfig()
    }

    /**
     * Falls back to a freshly built default when nothing is stored under the key. That default is
     * not saved here, so each call builds a new one until updateAddressFormat persists it. In it,
     * the item titled 自定义文字 is closed, and the time, location, coordinate and weather items are
     * open, each with its format code as a string.
     */
    private fun getConfig(): CustomConfigFragment.CustomConfig {
        return getMarkerConfig(
            "customConfig",
            CustomConfigFragment.CustomConfig::class.java
        ) ?: CustomConfigFragment.CustomConfig(
            ConfigItemBean(
                false,
                "自定义文字",
            ),
            ConfigItemBean(
                true,
                "时间",
                DateFormat.YEAR_TIME.intValue.toString()
            ),
            ConfigItemBean(
                true,
                "位置",
                AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
            ),
            ConfigItemBean(
                true,
                "经纬度",
                LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
            ),
            ConfigItemBean(
                true,
                "天气",
                WeatherFormat.SIMPLE.intValue.toString()
            )
        )
    }

    override fun getMarkType(): MarkType {
        return MarkType.CUSTOMER
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.COMMON
    }
}
