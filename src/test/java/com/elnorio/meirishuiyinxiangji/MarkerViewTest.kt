/*
 * Holds the helpers both marker test classes share: a fixed address and weather in LocationHelper,
 * a flattening of a view's visible text, typing into the latest dialog, and a marker view with its
 * config applied. MarkerViewTest renders every MarkType against that fixed location and checks its
 * text and a non-blank screenshot. It also maps each numeric format code to its exact string,
 * confirms that an address format change carries over to later views, and checks the
 * birthday-to-age wording.
 */
package com.elnorio.meirishuiyinxiangji

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.marker.AddressBean
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.MarkType.*
import com.elnorio.meirishuiyinxiangji.marker.TimeBean
import com.elnorio.meirishuiyinxiangji.marker.WeatherBean
import com.elnorio.meirishuiyinxiangji.marker.birthdayToAge
import com.elnorio.meirishuiyinxiangji.marker.getAddressByFormat
import com.elnorio.meirishuiyinxiangji.marker.getAoiName
import com.elnorio.meirishuiyinxiangji.marker.getLongitudeLatitudeByFormat
import com.elnorio.meirishuiyinxiangji.marker.getMarkViewByType
import com.elnorio.meirishuiyinxiangji.marker.getTimeBean
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDate
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import com.elnorio.meirishuiyinxiangji.marker.getWeatherByFormat
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar
import java.util.Date

internal val app get() = RuntimeEnvironment.getApplication()

/** The address and weather the location service would hand over. */
internal fun giveLocation() {
    // The coordinates here appear in the tests as 30.515625°N,120.123456°E.
    LocationHelper.currentAddressBean =
        AddressBean("浙江省", "杭州市", "西湖区", "文三路", "1号", 120.123456, 30.515625, "0571", "西溪湿地", "12.5", "NE")
    LocationHelper.currentWeatherBean = WeatherBean("晴", "25", "东", "3", "60")
    LocationHelper.isShowPlace = true
}

/** The texts of the visible TextViews in [this], one a line. */
internal fun View.allText(): String = when (this) {
    is TextView -> text.toString()
    is ViewGroup -> (0 until childCount).map { getChildAt(it) }.filter { it.visibility == View.VISIBLE }
        .joinToString("\n") { it.allText() }
    else -> ""
}

/** Types [text] into the open CustomerContentDialog and confirms. */
internal fun enter(text: String) = latestDialog()!!.run {
    findViewById<EditText>(R.id.editContent).setText(text)
    findViewById<View>(R.id.confirm).performClick()
}

/**
 * updateConfig() runs before any text is read, so the views show the stored formats.
 */
internal fun rendered(type: MarkType) = getMarkViewByType(app, type).apply { updateConfig() }

@RunWith(RobolectricTestRunner::class)
class MarkerViewTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.server
        }
    }

    /**
     * Runs before every test because formatsFollowTheirCodes sets the LocationHelper globals to
     * false and null.
     */
    @Before
    fun location() = giveLocation()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachMarkerRendersTimePlaceAndWeatherAndCanBeShot() {
        awayFromMinuteEnd()
        // Reads the time once, and every expected string below is built from this same value.
        val t = getTimeBean()
        val full = "浙江省杭州市西湖区文三路"
        val ll = "30.515625°N,120.123456°E"
        val moment = "时间: ${t.year} ${t.week}\n天气: 晴 25°C\n地点: $full 西溪湿地"
        val expected = mapOf(
            TIME_ADDRESS_WEATHER to listOf(t.time, t.year, "${t.week} 晴 25°C", "$full 西溪湿地"),
            CUSTOMER to listOf("${t.year} ${t.time}\n晴 25°C\n$full\n$ll"),
            WORK_ATTENDANCE to listOf("打卡: ${t.time}", "杭州市 西溪湿地\n${t.year} ${t.week}", "经纬度: $ll"),
            PROJECT to listOf("工程记录", "时间: ${t.year} ${t.week} ${t.time}\n位置: $full 西溪湿地\n经纬度: $ll"),
            DUTY to listOf("${t.time} ${t.year}\n位置: $full 西溪湿地"),
            BRAND to listOf("我的店铺", "微信号: 1234567890\n杭州市·西溪湿地\n${t.year} ${t.week}"),
            EPIDEMIC to listOf("时间: ${t.year} ${t.time}\n位置: $full 西溪湿地"),
            LONGITUDE_LATITUDE to listOf("位置: 杭州市 西溪湿地\n经纬度: $ll\n时间: ${t.year} ${t.time}"),
            STATE_GRID to listOf("拍摄时间: ${t.year} ${t.week} ${t.time}\n工程名称: 输变电工程\n施工部位: 示例\n经  纬  度: $ll"),
            WECHAT_BUSINESS to listOf("我的店铺", "微信号: 1234567890\n杭州市·西溪湿地"),
            MEETING_RECORD to listOf("会议记录", "时间: ${t.year} ${t.time}\n位置: $full·西溪湿地"),
            ADDRESS_CLOCK to listOf("西溪湿地", "时间: ${t.year} ${t.week}\n地点: ${full}西溪湿地\n天气: 晴 25°C\n经纬度: $ll"),
            TIME to listOf(t.year, moment),
            BIG_MOMENT to listOf(t.time, moment),
            LITTLE_MOMENT to listOf(t.time, moment),
            WEATHER to listOf("晴 25°C", "时间: ${t.year} ${t.week}\n地点: $full 西溪湿地"),
            BABY_BIRTHDAY to listOf("xxx·1天\n${getTimeByDate(Date())}\n成长日记: 宝贝愿你慢慢长大"),
            TRAVEL_DAYS to listOf("第一天", "${t.year}\n杭州市 西溪湿地"),
        )
        // Requires one entry for every MarkType and no others, so any new type fails here until it
        // is added.
        assertEquals(MarkType.values().toSet(), expected.keys)
        for ((type, parts) in expected) {
            val view = rendered(type)
            assertEquals(type, view.getMarkType())
            val text = view.allText()
            // Each part only has to be a substring of the flattened text, not the whole of it.
            parts.forEach { assertTrue("$type: «$it» in «$text»", text.contains(it)) }

            // Measures the view with UNSPECIFIED so it takes its natural size before the shot.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val shot = view.screenshot()
            // The screenshot must match the first child's size, not the size of the outer view.
            assertEquals(view.getChildAt(0).width, shot.width)
            assertEquals(view.getChildAt(0).height, shot.height)
            val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
            // Zero is a fully transparent pixel, so an all-zero array means nothing was drawn.
            assertTrue("$type shot is blank", pixels.any { it != 0 })
        }
    }

    @Test
    fun aChangedAddressFormatIsKeptForTheNextMarker() {
        for (type in listOf(TIME_ADDRESS_WEATHER, CUSTOMER, PROJECT, DUTY, EPIDEMIC, LONGITUDE_LATITUDE, MEETING_RECORD,
            ADDRESS_CLOCK, TIME, BIG_MOMENT, LITTLE_MOMENT, WEATHER, TRAVEL_DAYS)) {
            // Sets format 2 on one view and then checks a newly built view, so the choice must
            // persist beyond that one instance. Format 2 yields only "西湖区".
            getMarkViewByType(app, type).updateAddressFormat(2)
            val text = rendered(type).allText()
            assertTrue("$type: $text", text.contains("西湖区") && !text.contains("杭州市") && !text.contains("文三路"))
        }
    }

    @Test
    fun formatsFollowTheirCodes() {
        val t = TimeBean("2024.01.02", "08:05", "星期二")
        assertEquals(
            listOf("2024.01.02 星期二 08:05", "2024.01.02 星期二", "2024.01.02 08:05", "星期二 08:05", "2024.01.02", "星期二", "08:05", "2024.01.02 星期二 08:05"),
            (1..8).map { getTimeByDateFormat(it, t) })
        // Address code 7, like weather code 3 on the next line, gives an empty string.
        assertEquals(listOf("杭州市", "西湖区", "浙江省杭州市", "杭州市西湖区", "西湖区文三路", "浙江省杭州市西湖区文三路", ""), (1..7).map { getAddressByFormat(it) })
        assertEquals(listOf("晴 25°C", "晴 25°C 东风3级 湿度60%", ""), (1..3).map { getWeatherByFormat(it) })
        assertEquals(
            listOf("30.515625°N,120.123456°E", "30°30'56\"N,120°7'24\"E", "北纬30°30',东经120°7'", "120.123456°E,30.515625°N"),
            (1..4).map { getLongitudeLatitudeByFormat(it) })
        LocationHelper.isShowPlace = false
        assertEquals("", getAoiName())
        assertEquals("西溪湿地", getAoiName(true))

        LocationHelper.currentAddressBean = null
        LocationHelper.currentWeatherBean = null
        // With no address or weather, every formatter returns an empty string instead of throwing.
        assertEquals("", getAddressByFormat(6) + getWeatherByFormat(1) + getLongitudeLatitudeByFormat(1) + getAoiName(true))
    }

    @Test
    fun ageCountsAtLeastOneDay() {
        val now = Calendar.getInstance()
        // A birthday of today counts as "1天", not zero.
        assertEquals("1天", birthdayToAge(getTimeByDate(now.time)))
        now.add(Calendar.YEAR, -2)
        assertEquals("2年1天", birthdayToAge(getTimeByDate(now.time)))
        now.add(Calendar.DAY_OF_MONTH, 1)
        // Moving one day later makes the span just short of two years, so it starts with "1年11月".
        assertTrue(birthdayToAge(getTimeByDate(now.time)).startsWith("1年11月"))
    }
}
