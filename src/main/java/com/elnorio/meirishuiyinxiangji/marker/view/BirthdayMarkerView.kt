/*
 * Builds the baby-birthday watermark view as a single text block whose first line is set to an
 * absolute size of 14.dp2px() with AbsoluteSizeSpan. Construction shows fixed sample text, a label
 * line followed by a YEAR-format date. updateConfig loads a BabyBirthdayConfig stored under
 * "babyBirthdayConfig" and always writes the name·age line and the raw birthday line. It then adds
 * optional diary, height (CM), weight (KG) and address lines. updateAddressFormat stores a new
 * address format under that key and re-renders.
 */
package com.elnorio.meirishuiyinxiangji.marker.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.AddressFormat
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.DateFormat
import com.elnorio.meirishuiyinxiangji.marker.MarkCategory
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.BabyBirthdayConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.birthdayToAge
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getMarkerConfig
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDate
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig
import com.sybeza.util.dp2px
import java.util.Date

class BirthdayMarkerView(context: Context) : BaseMarkView(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.marker_birthday_view, this)

        initView()
    }

    private fun initView() {
        val content = StringBuilder()
        content.append("宝贝 · 三个月")
        content.append("\n")
        content.append(getTimeByDateFormat(DateFormat.YEAR.intValue))
        val font = SpannableStringBuilder(content.toString())
        // The span runs from 0 to the first newline, exclusive, so only the first line is resized;
        // for "宝贝 · 三个月" the newline is at index 8, giving the range 0..8.
        font.setSpan(AbsoluteSizeSpan(14.dp2px()), 0, content.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvContent = findViewById<TextView>(R.id.content)
        tvContent.text = font
    }

    override fun updateConfig() {
        val content = StringBuilder()
        val config = getConfig()
        // The name and birthday lines are written whatever their isOpen flags say; only the items
        // below them are optional.
        content.append(config.nameConfigBean.content)
        content.append("·")
        // The same stored birthday string goes to birthdayToAge here and is shown as-is on the
        // next line.
        content.append(birthdayToAge(config.birthdayConfigBean.content))
        content.append("\n")
        content.append(config.birthdayConfigBean.content)
        content.append("\n")

        if (config.growthDiaryConfigBean.isOpen) {
            content.append("${config.growthDiaryConfigBean.title}: ${config.growthDiaryConfigBean.content}")
            content.append("\n")
        }

        if (config.heightConfigBean.isOpen) {
            // The CM and KG units are appended literally after whatever text the user stored.
            content.append("${config.heightConfigBean.title}: ${config.heightConfigBean.content}CM")
            content.append("\n")
        }

        if (config.weightConfigBean.isOpen) {
            content.append("${config.weightConfigBean.title}: ${config.weightConfigBean.content}KG")
            content.append("\n")
        }

        if (config.addressConfigBean.isOpen) {
            // The address line is last and has no newline, so with address off the text ends with
            // a newline.
            content.append("${config.addressConfigBean.title}: ${getAddressByFormat(config.addressConfigBean.content.toInt())} ${getAoiName()}")
        }

        val font = SpannableStringBuilder(content.toString())
        // A newline is always present because one is appended after the age, so indexOf does not
        // return -1 here; the span covers "name·age", for example "xxx·" plus the age in the
        // default.
        font.setSpan(AbsoluteSizeSpan(14.dp2px()), 0, content.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.content).text = font
    }

    override fun getMarkCategory(): MarkCategory {
        return MarkCategory.DAILY
    }

    override fun getMarkType(): MarkType {
        return MarkType.BABY_BIRTHDAY
    }

    private fun getConfig(): BabyBirthdayConfigFragment.BabyBirthdayConfig {
        // The default birthday comes from getTimeByDate(Date()), so until a config is saved it
        // reflects the moment getConfig runs.
        return getMarkerConfig("babyBirthdayConfig", BabyBirthdayConfigFragment.BabyBirthdayConfig::class.java)
            ?: BabyBirthdayConfigFragment.BabyBirthdayConfig(
                nameConfigBean = ConfigItemBean(true, "宝宝名字", "xxx"),
                birthdayConfigBean = ConfigItemBean(true, "生日", getTimeByDate(Date())),
                growthDiaryConfigBean = ConfigItemBean(true, "成长日记", "宝贝愿你慢慢长大"),
                heightConfigBean = ConfigItemBean(false, "身高"),
                weightConfigBean = ConfigItemBean(false, "体重"),
                addressConfigBean = ConfigItemBean(false, "位置", AddressFormat.PROVINCE_CITY_DISTRICT_STREET.intValue.toString())
            )
    }

    /**
     * Loads the current config, or the default, changes only the address format, saves it and then
     * redraws through updateConfig.
     */
    override fun updateAddressFormat(addressFormat: Int) {
        val config = getConfig()
        config.addressConfigBean.content = addressFormat.toString()
        saveMarkerConfig("babyBirthdayConfig", config)
        updateConfig()
    }

}
