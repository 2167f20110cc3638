/*
 * Builds the text of a longitude/latitude watermark into the single content TextView. At
 * construction it inflates the layout and writes a fixed default text from LocationHelper's
 * current address and the date helpers. Later, updateConfig rebuilds the text from the config
 * stored under "lonAndLatConfig", adding one "title: value" line per enabled item in a fixed
 * order, and then sets the text color. updateAddressFormat writes a new format into that stored
 * config, saves it and re-renders, so it and getConfig must use the same key.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.LonAndLatConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.sybeza.util.getColorByString

/**
 *@description 经纬度水印
 */
@SuppressLint("ViewConstructor")
class LongitudeLatitudeMarkerView(context: Context) : BaseMarkView(context) {

    /**
     * Inflation has to come first because initView looks up R.id.content inside the inflated
     * layout.
     */
    init {
        layoutInflater.inflate(R.layout.marker_longitude_latitude_view, this)
        initView()
    }

    private fun initView() {
            // This first text ignores any saved config. When no location is known yet, the
            // longitude and latitude lines show only their labels.
            val contentStr = StringBuilder().apply {
                append("经度: ${LocationHelper.currentAddressBean?.longitude?:""}")
                append("\n")
                append("纬度: ${LocationHelper.currentAddressBean?.latitude?:""}")
                append("\n")
                append("地址: ${getAddressByFormat(AddressFormat.CITY.intValue)}·${getAoiName(true)}")
                append("\n")
                append("时间: ${getTimeByDateFormat(DateFormat.YEAR.intValue)} ${getTimeByDateFormat(DateFormat.WEEK.intValue)}")
            }
            findViewById<TextView>(R.id.content).text = contentStr.toString()
    }

    override fun updateConfig() {
        val contentStr = StringBuilder()
        val configBean = getConfig()
        // Items are appended only when isOpen, always in this order: phone, address, coordinates,
        // time, weather, altitude, remark. Each item except the remark ends with a newline.
        if (configBean.phoneConfigBean.isOpen) {
            contentStr.apply {
                append("${configBean.phoneConfigBean.title}: ${configBean.phoneConfigBean.content}")
                append("\n")
            }
        }
        if (configBean.addressConfigBean.isOpen) {
            contentStr.apply {
                // The content field holds a numeric format code as text, and toInt throws if it is
                // not numeric. For example, the default stores
                // AddressFormat.CITY.intValue.toString(), which converts straight back to that
                // code.
                append("${configBean.addressConfigBean.title}: ${getAddressByFormat(configBean.addressConfigBean.content.toInt())} ${getAoiName()}")
                append("\n")
            }
        }
        if (configBean.lonAndLatConfigBean.isOpen) {
            contentStr.apply {
                append("${configBean.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(configBean.lonAndLatConfigBean.content.toInt())}")
                append("\n")
            }
        }
        if (configBean.timeConfigBean.isOpen) {
            contentStr.apply {
                append("${configBean.timeConfigBean.title}: ${getTimeByDateFormat(configBean.timeConfigBean.content.toInt())}")
                append("\n")
            }
        }
        if (configBean.weatherConfigBean.isOpen) {
            contentStr.apply {
                append("${configBean.weatherConfigBean.title}: ${getWeatherByFormat(configBean.weatherConfigBean.content.toInt())}")
                append("\n")
            }
        }
        if (configBean.altitudeConfigBean.isOpen) {
            contentStr.apply {
                append("${configBean.altitudeConfigBean.title}: ${configBean.altitudeConfigBean.content}")
                append("\n")
            }
        }
        // The remark adds no trailing newline. When it is closed, the text ends with the newline
        // of the last open item.
        if (configBean.markConfigBean.isOpen) {
            contentStr.apply {
                append("${configBean.markConfigBean.title}: ${configBean.markConfigBean.content}")
            }
        }
        // When the color item is closed, the text falls back to white. The default "#2F3BC3" is
        // therefore only used once the item is switched on.
        if (configBean.colorConfigBean.isOpen){
            findViewById<TextView>(R.id.content).setTextColor(getColorByString(configBean.colorConfigBean.content))
        }else{
            findViewById<TextView>(R.id.content).setTextColor(getColorByString("#FFFFFF"))
        }
        // The whole text is replaced on every call, so items turned off disappear.
        findViewById<TextView>(R.id.content).text = contentStr.toString()
    }

    override fun getMarkType(): MarkType = MarkType.LONGITUDE_LATITUDE

    /**
     * Saving must happen before updateConfig, because updateConfig reloads the config through
     * getConfig. Without the save, the old format would be rendered.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("lonAndLatConfig", config)
        updateConfig()
    }

    /**
     * When nothing is stored, a fresh default config is returned and not saved. After either
     * branch, the altitude content is overwritten, so any stored altitude is ignored and a missing
     * location gives "0".
     */
    private fun getConfig(): LonAndLatConfigFragment.LonAndLatConfig {
        return (getMarkerConfig("lonAndLatConfig", LonAndLatConfigFragment.LonAndLatConfig::class.java)
            ?: LonAndLatConfigFragment.LonAndLatConfig(
                ConfigItemBean(true, "现场拍照水印","现场拍照"),
                ConfigItemBean(false, "手机号码"),
                ConfigItemBean(true, "位置", AddressFormat.CITY.intValue.toString()),
                ConfigItemBean(true, "经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
                ConfigItemBean(true, "时间", "${DateFormat.YEAR_TIME.intValue}"),
                ConfigItemBean(false, "天气", "${WeatherFormat.SIMPLE.intValue}"),
                ConfigItemBean(false, "海拔", LocationHelper.currentAddressBean?.altitude?: ""),
                ConfigItemBean(false, "备注"),
                ConfigItemBean(false, "更改主题色", "#2F3BC3")
            )).apply {
                // altitude always reflects the current location
                altitudeConfigBean.content = LocationHelper.currentAddressBean?.altitude?: "0"
            }
    }
}
