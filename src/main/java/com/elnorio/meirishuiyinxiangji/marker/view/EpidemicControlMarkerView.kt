/*
 * Renders the epidemic-control watermark, which is a fixed title and one text block of labelled
 * lines. Construction inflates the layout, sets the title and shows preview time, weather and
 * location lines from fixed formats. updateConfig later replaces only the text block, building it
 * from the configuration stored under the key "epidemicConfig". updateAddressFormat edits the
 * address format in that stored configuration, saves it and redraws.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.EpidemicConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

/**
 * 疫情防控
 */
class EpidemicControlMarkerView(context: Context) : BaseMarkView(context) {

    init {
        // Inflating into this view has to come before initView, whose lookups would otherwise find
        // no views.
        layoutInflater.inflate(R.layout.marker_epidemic_control_view, this)
        initView()
    }

    private fun initView() {
        // The title is set only here; updateConfig never changes its text or visibility.
        findViewById<TextView>(R.id.title).text = "疫情防控"

        // The preview labels are hard-coded here, while updateConfig takes each label from the
        // config item's title.
        val time = "时间: " + getTimeByDateFormat(DateFormat.YEAR.intValue)
        val weatherText = "天气: " + getWeatherByFormat(WeatherFormat.SIMPLE.intValue)
        // The location preview joins city and AOI name with a middle dot, whereas updateConfig
        // joins them with a space.
        val address =
            "地点: " + getAddressByFormat(AddressFormat.CITY.intValue) + "·" + getAoiName(true)
        findViewById<TextView>(R.id.default_content).text = "$time\n$weatherText\n$address"
    }

    override fun updateConfig() {
        // Lines follow a fixed order: work content, unit name, time, location, operator, remark.
        // Each open item produces "title: value", and every line but the remark ends with a
        // newline.
        val sb = StringBuilder()
        val epidemicConfig = getConfig()
        if (epidemicConfig.workContentConfigBean.isOpen) {
            sb.append(
                epidemicConfig.workContentConfigBean.title + ": " + epidemicConfig.workContentConfigBean.content
            )
            sb.append("\n")
        }

        if (epidemicConfig.unitNameConfigBean.isOpen) {
            sb.append(
                epidemicConfig.unitNameConfigBean.title + ": " + epidemicConfig.unitNameConfigBean.content
            )
            sb.append("\n")
        }

        // The time and address contents are format codes parsed with toInt, so they must be
        // integer strings or NumberFormatException is thrown. The other items show their content
        // as plain text.
        if (epidemicConfig.timeConfigBean.isOpen) {
            sb.append(
                epidemicConfig.timeConfigBean.title + ": " + getTimeByDateFormat(
                    epidemicConfig.timeConfigBean.content.toInt()
                )
            )
            sb.append("\n")
        }

        if (epidemicConfig.addressConfigBean.isOpen) {
            sb.append(
                epidemicConfig.addressConfigBean.title + ": " + getAddressByFormat(
                    epidemicConfig.addressConfigBean.content.toInt()
                ) + " " + getAoiName()
            )
            sb.append("\n")
        }

        if (epidemicConfig.operatorConfigBean.isOpen) {
            sb.append(
                epidemicConfig.operatorConfigBean.title + ": " + epidemicConfig.operatorConfigBean.content
            )
            sb.append("\n")
        }

        if (epidemicConfig.markConfigBean.isOpen) {
            sb.append(
                epidemicConfig.markConfigBean.title + ": " + epidemicConfig.markConfigBean.content
            )
        }

        // With the default config only time and location are open, so the block reads 时间: followed
        // by the formatted time, then 位置: followed by the address and AOI name.
        findViewById<TextView>(R.id.default_content).text = sb.toString()
    }

    /**
     * The chosen format is stored as a string and the whole config is saved before the redraw,
     * because updateConfig reloads it through getConfig.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("epidemicConfig", config)
        updateConfig()
    }

    /**
     * When nothing is stored, this returns a new default with time (year-time format) and location
     * (province-city-district-street format) open and the other four items closed. The default is
     * not persisted until updateAddressFormat saves it.
     */
    private fun getConfig(): EpidemicConfigFragment.EpidemicConfig {
        return getMarkerConfig(
            "epidemicConfig",
            EpidemicConfigFragment.EpidemicConfig::class.java
        ) ?: EpidemicConfigFragment.EpidemicConfig(
            ConfigItemBean(
                false,
                "工作内容",
            ),
            ConfigItemBean(
                false,
                "单位名称",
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
                false,
                "操作员",
            ),
            ConfigItemBean(
                false,
                "备注",
            )
        )
    }

    override fun getMarkType(): MarkType {
        return MarkType.EPIDEMIC
    }
}
