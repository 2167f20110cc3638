/*
 * Renders a watermark whose single text block lists time, project name, build site and
 * coordinates. The constructor inflates the layout and shows fixed sample text. updateConfig later
 * rebuilds that same TextView from the stored "stateGridConfig" entry, or from built-in defaults
 * when nothing is stored. getMarkType reports STATE_GRID to the base class.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeBean
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.StateGridFragment

class StateGridMarkerView: BaseMarkView {

    constructor(context: Context) : super(context) {
        // Inflation must come before initView, because R.id.content exists only inside the
        // inflated layout and the lookup there would fail without it.
        layoutInflater.inflate(R.layout.marker_state_grid_view,this)
        initView()
    }

    private fun initView(){
        // Placeholder text shown until updateConfig runs; it ignores any stored config.
        val content = "时间:" + getTimeByDateFormat(DateFormat.YEAR_WEEK_TIME.intValue,getTimeBean()) + "\n" +
                "工程名称:输变电工程" + "\n" +
                "施工部位:主控楼层"
        findViewById<TextView>(R.id.content).text = content
    }

    override fun updateConfig() {
        super.updateConfig()
        val config = getConfigData()
        val content = StringBuilder()
        // Each enabled item adds a "title: value" line. The time and coordinate items store a
        // format code as a string, so their content must parse with toInt, or a
        // NumberFormatException is thrown.
        if (config.timeConfigBean.isOpen){
            content.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            content.append("\n")
        }
        if (config.projectNameConfigBean.isOpen){
            content.append("${config.projectNameConfigBean.title}: ${config.projectNameConfigBean.content}")
            content.append("\n")
        }
        if (config.buildSiteConfigBean.isOpen){
            content.append("${config.buildSiteConfigBean.title}: ${config.buildSiteConfigBean.content}")
            content.append("\n")
        }
        // The coordinates line gets no trailing newline, so the text ends with "\n" only when this
        // item is off.
        if (config.lonAndLatConfigBean.isOpen){
            content.append("${config.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt())}")
        }
        findViewById<TextView>(R.id.content).text = content.toString()
    }

    private fun getConfigData(): StateGridFragment.StateGridConfig {
        val config = getMarkerConfig("stateGridConfig", StateGridFragment.StateGridConfig::class.java)
        // The defaults are returned but not saved, so every call rebuilds them until something
        // stores "stateGridConfig".
        if (config == null){
            return StateGridFragment.StateGridConfig(
                ConfigItemBean(true,"工程名称","输变电工程"),
                ConfigItemBean(true,"施工部位","示例"),
                ConfigItemBean(true,"经  纬  度",LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()),
                ConfigItemBean(true,"拍摄时间",DateFormat.YEAR_WEEK_TIME.intValue.toString())
            )
        }
        return config
    }

    override fun getMarkType(): MarkType {
        return MarkType.STATE_GRID
    }
}
