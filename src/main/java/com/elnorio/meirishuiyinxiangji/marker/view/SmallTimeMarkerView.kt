/*
 * Renders a small time watermark: a clock line with the characters at indexes 3 and 4 drawn orange
 * and underlined, above a content block built from SmallTimeConfig. The constructor inflates the
 * layout and shows sample date and location text. updateConfig rebuilds the clock and appends one
 * line per enabled item. updateAddressFormat saves the new address format under "smallTimeConfig"
 * and redraws, and getConfig returns built-in defaults when nothing is loaded.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.LongitudeAndLatitudeFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkCategory
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.WeatherFormat
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.SmallTimeConfigFragment.SmallTimeConfig
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig
import com.sybeza.util.getColorByString
import kotlinx.android.synthetic.main.marker_samll_time_view.view.*

class SmallTimeMarkerView(context: Context) : BaseMarkView(context) {


    // The layout must be inflated before initView, which writes to title and content.
    init {
        layoutInflater.inflate(R.layout.marker_samll_time_view, this)
        initView()
    }

    // Both overrides are constants, so this view always reports the TIME category and the
    // LITTLE_MOMENT type.
    override fun getMarkCategory(): MarkCategory = MarkCategory.TIME
    override fun getMarkType(): MarkType = MarkType.LITTLE_MOMENT

    private fun initView() {
        // setSpan needs the time text to be at least 5 characters long, or SpannableStringBuilder
        // throws IndexOutOfBoundsException; the end index is exclusive, so only indexes 3 and 4
        // are styled.
        val time = SpannableStringBuilder(getTimeByDateFormat(DateFormat.TIME.intValue))
        // highlight characters 3..5 of the time text
        time.setSpan(object : ClickableSpan() {
            // onClick is empty because the span is used only for its drawing hook.
            override fun onClick(widget: View) {
            }

            // Calling super first applies the default link styling, which the color and underline
            // lines then override.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = "#FF952A".getColorByString()
                ds.isUnderlineText = true
            }
        }, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        title.text = time
        content.text = "${getTimeByDateFormat(DateFormat.YEAR.intValue)}\n${getAddressByFormat(
            AddressFormat.CITY.intValue)}" +
                " ${getAoiName(true)}"

    }

    // Rebuilds the clock span exactly as initView does, so each call refreshes the displayed time,
    // then rebuilds the content. The lines come out in the order of the if-blocks below, not the
    // order of the config's constructor arguments.
    override fun updateConfig() {

        val time = SpannableStringBuilder(getTimeByDateFormat(DateFormat.TIME.intValue))
        time.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = "#FF952A".getColorByString()
                ds.isUnderlineText = true
            }
        }, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        title.text = time
        val builder = StringBuilder()
        val config = getConfig()
        // The content of the time, weather, address and longitude/latitude items must parse as
        // Int, or toInt throws.
        if (config.timeConfigBean.isOpen) {
            builder.append("${config.timeConfigBean.title}: ${getTimeByDateFormat(config.timeConfigBean.content.toInt())}")
            builder.append("\n")
        }
        if (config.weatherConfigBean.isOpen) {
            builder.append("${config.weatherConfigBean.title}: ${getWeatherByFormat(config.weatherConfigBean.content.toInt())}")
            builder.append("\n")

        }
        if (config.addressConfigBean.isOpen) {
            builder.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())} ${getAoiName()}")
            builder.append("\n")

        }
        if (config.lonAndLatConfigBean.isOpen) {
            builder.append("${config.lonAndLatConfigBean.title}: ${getLongitudeLatitudeByFormat(config.lonAndLatConfigBean.content.toInt())}")
            builder.append("\n")

        }
        // The custom line is last and adds no newline, so the text ends with a newline only when
        // this item is closed.
        if (config.customContentConfigBean.isOpen) {
            builder.append("${config.customContentConfigBean.title}: ${config.customContentConfigBean.content}")
        }

        content.text = builder.toString()
    }

    // Stores the format as a string to match the String content field, then saves before
    // redrawing, because updateConfig reads the config back through getConfig.
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("smallTimeConfig", config)
        updateConfig()
    }

    // The elvis operator falls back to defaults when the loaded config is null. Those defaults are
    // never saved here, so any change made to them is lost unless it is saved, as
    // updateAddressFormat does.
    private fun getConfig(): SmallTimeConfig {
        val config = getMarkerConfig("smallTimeConfig", SmallTimeConfig::class.java)
        return config
                ?: SmallTimeConfig(
                    ConfigItemBean(false, "自定义文字"),
                    ConfigItemBean(true, "天气", WeatherFormat.SIMPLE.intValue.toString()),
                    ConfigItemBean(true, "时间", DateFormat.YEAR_WEEK.intValue.toString()),
                    ConfigItemBean(
                        true, "地点",
                        AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString()
                    ),
                    ConfigItemBean(
                        false,
                        "经纬度", LongitudeAndLatitudeFormat.FORMAT_ONE.intValue.toString()
                    ),
                )
    }

}
