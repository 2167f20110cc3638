/*
 * Renders a project-style watermark made of a title block and a multi-line content block, both
 * built from a stored ProjectConfig. The constructor inflates the layout and fills in fixed sample
 * text. updateConfig then rebuilds both blocks from getConfig, appending one line per enabled item
 * in a fixed order. updateAddressFormat writes the chosen format into the config under the
 * "projectConfig" key, saves it and redraws, so the saved config is the state every redraw reads.
 * getConfig falls back to built-in defaults when nothing is loaded, and it always overwrites the
 * altitude with the current location.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.content.res.ColorStateList
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.ProjectConfigFragment.ProjectConfig
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.sybeza.util.getColorByString
import kotlinx.android.synthetic.main.marker_project_view.view.*

class ProjectMarkerView(context: Context) : BaseMarkView(context) {

    // Inflation has to come before initView, because initView writes to projectTitle and
    // project_content, which only exist once the layout is inflated.
    init {
        layoutInflater.inflate(R.layout.marker_project_view, this)
        initView()
    }

    override fun getMarkType(): MarkType = MarkType.PROJECT

    // Fills both views with fixed sample text before any config is applied; updateConfig
    // overwrites the title and content whenever it runs.
    private fun initView() {
        projectTitle.text = "航局二公司"
        val weather = "天        气: ${getWeatherByFormat(WeatherFormat.SIMPLE.intValue)}"
        val address = "地        点: ${getAddressByFormat(AddressFormat.CITY.intValue)} ${getAoiName(true)}"
        project_content.text = "拍摄时间：2020.06.30\n$weather\n$address"
    }


    // Rebuilds title and content from the current config on every call. The time, weather, address
    // and longitude/latitude items keep a format code in content, which toInt parses and passes to
    // the matching formatter, so non-numeric content there throws NumberFormatException. With the
    // defaults only time, address and longitude/latitude are open, so the content becomes three
    // lines, each ending in a newline.
    override fun updateConfig() {
        val config = getConfig()
        val titleBuilder = StringBuilder()
        // The newline after the project name puts the build unit on its own line; if only the
        // project name is open, the title ends with that newline.
        if (config.projectNameConfigBean.isOpen) {
            titleBuilder.append(config.projectNameConfigBean.content)
            titleBuilder.append("\n")
        }
        if (config.buildUnitConfigBean.isOpen) {
            titleBuilder.append(config.buildUnitConfigBean.content)
        }
        // When neither title item is open, the title view is hidden instead of being shown empty.
        if (titleBuilder.isNotEmpty()) {
            projectTitle.text = titleBuilder.toString()
            projectTitle.visibility = VISIBLE
        } else {
            projectTitle.visibility = GONE
        }

        val contentBuilder = StringBuilder()
        if (config.timeConfigBean.isOpen) {
            // Lines from format-code items use an ASCII colon and space, while the plain-text
            // items further down use a full-width colon with no space.
            contentBuilder.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            contentBuilder.append("\n")
        }
        if (config.weatherConfigBean.isOpen) {
            contentBuilder.append("${config.weatherConfigBean.title}: ${getWeatherByFormat(config.weatherConfigBean.content.toInt())}")
            contentBuilder.append("\n")

        }
        if (config.addressConfigBean.isOpen) {
            contentBuilder.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())} ${getAoiName()}")
            contentBuilder.append("\n")

        }
        if (config.lonAndLatConfigBean.isOpen) {
            contentBuilder.append("${config.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt())}")
            contentBuilder.append("\n")
        }
        if (config.customConfigBean.isOpen) {
            contentBuilder.append("${config.customConfigBean.title}：${config.customConfigBean.content}")
            contentBuilder.append("\n")
        }
        if (config.degreeConfigBean.isOpen) {
            contentBuilder.append("${config.degreeConfigBean.title}：${config.degreeConfigBean.content}")
            contentBuilder.append("\n")

        }
        // By this point getConfig has replaced this content with the current location's altitude,
        // or "0" when no location is known, so the line shows live data rather than a saved value.
        if (config.altitudeConfigBean.isOpen) {
            contentBuilder.append("${config.altitudeConfigBean.title}：${config.altitudeConfigBean.content}")
            contentBuilder.append("\n")

        }
        if (config.constructionAreaBean.isOpen) {
            contentBuilder.append("${config.constructionAreaBean.title}：${config.constructionAreaBean.content}")
            contentBuilder.append("\n")

        }
        if (config.constructionContentBean.isOpen) {
            contentBuilder.append("${config.constructionContentBean.title}：${config.constructionContentBean.content}")
            contentBuilder.append("\n")

        }
        if (config.constructionOwnerConfigBean.isOpen) {
            contentBuilder.append("${config.constructionOwnerConfigBean.title}：${config.constructionOwnerConfigBean.content}")
            contentBuilder.append("\n")

        }
        if (config.supervisorOwnerConfigBean.isOpen) {
            contentBuilder.append("${config.supervisorOwnerConfigBean.title}：${config.supervisorOwnerConfigBean.content}")
            contentBuilder.append("\n")

        }
        if (config.supervisorUnitConfigBean.isOpen) {
            contentBuilder.append("${config.supervisorUnitConfigBean.title}：${config.supervisorUnitConfigBean.content}")
            contentBuilder.append("\n")

        }
        if (config.constructionUnitBean.isOpen) {
            contentBuilder.append("${config.constructionUnitBean.title}：${config.constructionUnitBean.content}")
            contentBuilder.append("\n")

        }
        if (config.designUnitConfigBean.isOpen) {
            contentBuilder.append("${config.designUnitConfigBean.title}：${config.designUnitConfigBean.content}")
            contentBuilder.append("\n")
        }
        // Only this last item adds no newline: if it is open the text has no trailing newline, and
        // if it is closed the last enabled item leaves one.
        if (config.surveyUnitConfigBean.isOpen) {
            contentBuilder.append("${config.surveyUnitConfigBean.title}：${config.surveyUnitConfigBean.content}")
        }

        project_content.text = contentBuilder.toString()


        // The tint is set only while the color item is open; when it is closed, projectTitle keeps
        // whatever tint it already had.
        if (config.colorConfigBean.isOpen){
            projectTitle.backgroundTintList = ColorStateList.valueOf(config.colorConfigBean.content.getColorByString())
        }

    }

    // The format is stored as a decimal string because every item's content is a String, and
    // updateConfig parses it back with toInt. Saving before redrawing matters because getConfig
    // reloads from storage each time.
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("projectConfig", config)
        updateConfig()
    }

    // Loads the saved config by key; if that yields null, it builds defaults whose positional
    // order must match ProjectConfig's constructor parameters. Format items store their enum
    // intValue as a string. The defaults are not saved here, so each call builds a fresh default
    // object until updateAddressFormat saves one.
    private fun getConfig(): ProjectConfig {
        var configData = getMarkerConfig("projectConfig", ProjectConfig::class.java)
        if (configData == null) {
            configData = ProjectConfig(
                ConfigItemBean(false, "自定义文字"),
                ConfigItemBean(true, "工程名称", "工程记录"),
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
                ConfigItemBean(true, "时间", DateFormat.YEAR_WEEK_TIME.intValue.toString()),
                ConfigItemBean(false, "天气", WeatherFormat.SIMPLE.intValue.toString()),
                ConfigItemBean(false, "方位角"),
                ConfigItemBean(false, "海拔"),
                ConfigItemBean(false, "品牌图片"),
                ConfigItemBean(false, "透明水印"),
                ConfigItemBean(false, "施工区域"),
                ConfigItemBean(false, "施工内容"),
                ConfigItemBean(false, "施工负责人"),
                ConfigItemBean(false, "监理责任人"),
                ConfigItemBean(false, "建设单位"),
                ConfigItemBean(false, "监理单位"),
                ConfigItemBean(false, "施工单位"),
                ConfigItemBean(false, "设计单位"),
                ConfigItemBean(false, "勘察单位"),
                ConfigItemBean(false, "更改主题颜色", "#2F3BC3"),

                )
        }
        // the altitude always reflects the current location, not the saved value
        configData.altitudeConfigBean.content =
            LocationHelper.currentAddressBean?.altitude ?: "0"
        return configData
    }
}
