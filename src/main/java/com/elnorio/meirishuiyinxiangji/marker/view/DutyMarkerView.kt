/*
 * Renders the duty/law-enforcement watermark, which is an optional title with a divider, then a
 * text block whose first line is always the current time and date with its first six characters
 * enlarged and bolded. Construction inflates the layout and shows preview text from fixed formats.
 * updateConfig rebuilds the block from the configuration stored under the key "dutyConfig", adding
 * labelled address, title and remark lines only when their items are open. updateAddressFormat
 * changes the stored address format, saves it and redraws.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.DutyConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig

/**
 * 执勤/执法水印
 */
class DutyMarkerView(context: Context) : BaseMarkView(context) {

    init {
        // The layout is inflated into this view itself, so the views looked up in initView exist
        // only after this call.
        layoutInflater.inflate(R.layout.marker_duty_view, this)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.title).text = "执勤/执法"

        val time = getTimeByDateFormat(DateFormat.TIME.intValue)
        val dateText = getTimeByDateFormat(DateFormat.YEAR.intValue)
        val address = getAddressByFormat(AddressFormat.CITY.intValue)
        val aoiName = getAoiName(true)
        // The time text comes first, so the spans below, which cover indices 0 until 6, land on
        // the start of the time.
        val spannableString = SpannableStringBuilder("$time $dateText\n地点: $address $aoiName")
        // With dip set to true, those characters are sized at 16 density-independent pixels.
        // setSpan throws IndexOutOfBoundsException if the text is shorter than six characters.
        spannableString.setSpan(
            AbsoluteSizeSpan(16, true),
            0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // A second span over the same range makes those characters bold, and the two spans stack.
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.timeAndLocation).text = spannableString
    }

    override fun updateConfig() {

        val config = getConfig()
        // Title and divider are shown or hidden together, so the divider never appears without the
        // title.
        if (config.workContentConfigBean.isOpen) {
            findViewById<TextView>(R.id.title).visibility = View.VISIBLE
            findViewById<View>(R.id.divider).visibility = View.VISIBLE
            findViewById<TextView>(R.id.title).text =
                config.workContentConfigBean.content
        } else {
            findViewById<View>(R.id.divider).visibility = View.GONE
            findViewById<TextView>(R.id.title).visibility = View.GONE
        }

        // The time-and-date line is not controlled by any config item and is always written first.
        val sb = StringBuilder()
        sb.append(getTimeByDateFormat(DateFormat.TIME.intValue))
        sb.append(" ")
        sb.append(getTimeByDateFormat(DateFormat.YEAR.intValue))
        sb.append("\n")
        // Each optional line is the item's own title, a colon and its value. For example, an open
        // item titled 位置 gives 位置: followed by the formatted address, a space and the AOI name.
        // The address content must be an integer string for toInt.
        if (config.addressConfigBean.isOpen) {
            sb.append(
                config.addressConfigBean.title + ": " + getAddressByFormat(
                    config.addressConfigBean.content.toInt()
                ) + " " + getAoiName()
            )
            sb.append("\n")
        }
        if (config.titleConfigBean.isOpen) {
            sb.append(
                config.titleConfigBean.title + ": " + config.titleConfigBean.content
            )
            sb.append("\n")
        }
        // The remark line comes last and gets no trailing newline.
        if (config.markConfigBean.isOpen) {
            sb.append(
                config.markConfigBean.title + ": " + config.markConfigBean.content
            )
        }

        // The spans are applied again because a plain String carries none, and the range 0 until 6
        // again covers the start of the time.
        val spannableString = SpannableStringBuilder(sb.toString())
        spannableString.setSpan(
            AbsoluteSizeSpan(16, true),
            0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.timeAndLocation).text = spannableString
    }

    /**
     * The format is stored as its string form and saved under "dutyConfig" before updateConfig,
     * which reloads the config through getConfig and so only sees the change after the save.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("dutyConfig", config)
        updateConfig()
    }

    /**
     * When nothing is stored, only the location item is open, using the
     * province-city-district-street format, and work content, title and remark start closed. This
     * default is built anew on each call and is not saved here.
     */
    private fun getConfig(): DutyConfigFragment.DutyConfig {
        return getMarkerConfig(
            "dutyConfig",
            DutyConfigFragment.DutyConfig::class.java
        ) ?: DutyConfigFragment.DutyConfig(
            ConfigItemBean(
                false,
                "工作内容",
            ),
            ConfigItemBean(
                true,
                "位置",
                AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
            ),
            ConfigItemBean(
                false,
                "标题",
            ),
            ConfigItemBean(
                false,
                "备注",
            )
        )
    }

    override fun getMarkType(): MarkType {
        return MarkType.DUTY
    }
}
