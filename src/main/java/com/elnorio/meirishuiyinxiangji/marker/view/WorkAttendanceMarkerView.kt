/*
 * Draws a clock-in watermark with three text areas: a coloured title with the current time, a
 * right-hand block with address and date, and a configurable block of remark and coordinate lines.
 * Construction fills the first two. updateConfig refreshes them by calling initView again, then
 * fills the third from the config that getConfigData loads under "workAttendanceConfig" or builds
 * with defaults.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.WorkAttendanceFragment.WorkAttendanceMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.sybeza.util.getColorByString

class WorkAttendanceMarkerView(context: Context) : BaseMarkView(context) {

    init {
        layoutInflater.inflate(R.layout.marker_work_attendance_view,this)
        initView()
    }

    private fun initView(){
        val workAttendanceTitle = SpannableStringBuilder("打卡: ${getTimeByDateFormat(DateFormat.TIME.intValue)}")
        val colorSpan = ForegroundColorSpan("#FF952A".getColorByString())
        // Offsets 2 to 3 colour only the character at index 2, the colon after the two-character
        // label. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at index 3 would join the span and
        // text inserted at index 2 would not.
        workAttendanceTitle.setSpan(colorSpan,2,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val title = findViewById<TextView>(R.id.workAttendanceTitle)
        title.text = workAttendanceTitle

        val addressStr = "${getAddressByFormat(AddressFormat.CITY.intValue)} ${getAoiName(true)}"
        val timeStr = "${getTimeByDateFormat(DateFormat.YEAR.intValue)} ${getTimeByDateFormat(DateFormat.WEEK.intValue)}"
        // The address comes first and the date second, the reverse of the weather view. The
        // address format stays fixed at CITY.
        val data = "${addressStr}\n${timeStr}"
        val rightContent = findViewById<TextView>(R.id.right_content)
        rightContent.text = data
    }

    override fun updateConfig() {
        // Calling initView first re-reads the time and location for the title and right-hand text
        // before the config block is rebuilt.
        initView()
        val configData = getConfigData()
        val data = StringBuilder()
        if (configData.markConfigBean.isOpen){
            // The remark content is shown verbatim. The coordinate content must be a numeric
            // format code, because toInt throws on anything else.
            data.append("${configData.markConfigBean.title}: ${configData.markConfigBean.content}")
            data.append("\n")
        }
        if (configData.lonAndLatConfigBean.isOpen){
            data.append("${configData.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(configData.lonAndLatConfigBean.content.toInt())}")
        }
        val textConfig = findViewById<TextView>(R.id.textConfig)
        textConfig.text = data.toString()
    }

    private fun getConfigData():WorkAttendanceMarkerConfig{
        val data = getMarkerConfig("workAttendanceConfig",WorkAttendanceMarkerConfig::class.java)
        // A stored config is read fresh on every call. The defaults have the remark off with a
        // space-padded label and coordinates on in FORMAT_ONE.
        return data ?: WorkAttendanceMarkerConfig(ConfigItemBean(false, "备        注"),
            ConfigItemBean(true,"经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()))
    }

    override fun getMarkType(): MarkType {
        return MarkType.WORK_ATTENDANCE
    }
}
