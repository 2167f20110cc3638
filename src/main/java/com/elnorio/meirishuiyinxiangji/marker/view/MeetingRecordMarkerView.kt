/*
 * Renders a meeting-record watermark using a title TextView and a content TextView. At
 * construction it shows a fixed default title with time and address. updateConfig rebuilds both
 * views from the config stored under "meetingRecordConfig", adding one "title: value" line per
 * enabled item. updateAddressFormat writes the new address format into that config, saves it, then
 * re-renders.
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
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.MeetingRecordFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

@SuppressLint("ViewConstructor")
class MeetingRecordMarkerView(context: Context) : BaseMarkView(context) {

    init {
        // The layout must be inflated before initView, which finds meetingName and content inside
        // it.
        layoutInflater.inflate(R.layout.marker_meeting_record_view, this)
        initView()
    }

    private fun initView() {
        // These defaults do not read the saved config. Configured values appear only once
        // updateConfig runs.
        findViewById<TextView>(R.id.meetingName).text = "会议记录"
        val time = "时间: ${getTimeByDateFormat(DateFormat.YEAR.intValue)}"
        val address = "地点: ${getAddressByFormat(AddressFormat.CITY.intValue)}·${getAoiName(true)}"
        findViewById<TextView>(R.id.content).text = "$time\n$address"
    }

    override fun updateConfig() {
        // The base class's updateConfig runs before this view writes its own text.
        super.updateConfig()
        val config = getConfigData()
        if (config.meetingNameConfigBean.isOpen) {
            findViewById<TextView>(R.id.meetingName).text = config.meetingNameConfigBean.content
        } else {
            // A turned-off name is cleared to an empty string, so a title shown earlier does not
            // linger.
            findViewById<TextView>(R.id.meetingName).text = ""
        }
        val contentStr = StringBuilder()
        if (config.timeConfigBean.isOpen) {
            // The time content is a format code stored as text. For example, the default
            // DateFormat.YEAR_TIME.intValue.toString() is turned back into that code by toInt,
            // which throws if the text is not numeric.
            contentStr.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            contentStr.append("\n")
        }
        if (config.addressConfigBean.isOpen) {
            // Address and AOI name are joined with "·" here, while the longitude/latitude view
            // separates them with a space.
            contentStr.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())}·${getAoiName()}")
            contentStr.append("\n")
        }
        if (config.anchorConfigBean.isOpen) {
            contentStr.append("${config.anchorConfigBean.title}: ${config.anchorConfigBean.content}")
            contentStr.append("\n")
        }
        if (config.userConfigBean.isOpen) {
            contentStr.append("${config.userConfigBean.title}: ${config.userConfigBean.content}")
            contentStr.append("\n")
        }
        if (config.userNumConfigBean.isOpen) {
            contentStr.append("${config.userNumConfigBean.title}: ${config.userNumConfigBean.content}")
            contentStr.append("\n")
        }
        // The remark comes last and adds no trailing newline.
        if (config.markConfigBean.isOpen) {
            contentStr.append("${config.markConfigBean.title}: ${config.markConfigBean.content}")
        }
        findViewById<TextView>(R.id.content).text = contentStr.toString()
    }

    override fun updateAddressFormat(addressFormat: Int) {
        // The base class's handling runs first. The config is then saved before updateConfig,
        // because updateConfig reloads it from storage and would otherwise show the old format.
        super.updateAddressFormat(addressFormat)
        val config = getConfigData()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("meetingRecordConfig", config)
        updateConfig()
    }

    /**
     * When nothing is stored under "meetingRecordConfig", a fresh default is built on each call
     * and not saved. Changes made to it only persist if a caller saves it, as updateAddressFormat
     * does.
     */
    private fun getConfigData(): MeetingRecordFragment.MeetingConfig {
        return getMarkerConfig("meetingRecordConfig", MeetingRecordFragment.MeetingConfig::class.java) ?: MeetingRecordFragment.MeetingConfig(
            ConfigItemBean(true, "会议名称", "会议记录"),
            ConfigItemBean(true, "时间", DateFormat.YEAR_TIME.intValue.toString()),
            ConfigItemBean(true, "位置", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()),
            ConfigItemBean(false, "主持人"),
            ConfigItemBean(false, "与会人员"),
            ConfigItemBean(false, "与会人数"),
            ConfigItemBean(false, "备注")
        )
    }

    override fun getMarkType(): MarkType = MarkType.MEETING_RECORD
}
