/*
 * Robolectric tests of MarkerConfigActivity, which edits one marker type's settings, chosen by the
 * "markerType" extra. Each test opens it through open(), works its ConfigItemView rows through the
 * small extensions below, and answers dialogs with enter() and latestDialog(). Address and colour
 * rows start other screens for a result: pickAddress answers the address request directly, while
 * pickColour runs the real SetColorActivity and relays its result. After a save, the tests read
 * the text or colours of the marker that rendered(type) gives back. One test also edits the stored
 * config in SharedPreferences before reopening the screen.
 */
package com.elnorio.meirishuiyinxiangji

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.elnorio.meirishuiyinxiangji.location.AddressType
import com.elnorio.meirishuiyinxiangji.location.LocationActivity
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.MarkType.*
import com.elnorio.meirishuiyinxiangji.marker.MarkerConfigActivity
import com.elnorio.meirishuiyinxiangji.marker.SetColorActivity
import com.elnorio.meirishuiyinxiangji.marker.birthdayToAge
import com.elnorio.meirishuiyinxiangji.marker.config.widget.ConfigItemView
import com.elnorio.meirishuiyinxiangji.marker.getTimeBean
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDate
import com.elnorio.meirishuiyinxiangji.marker.getTimeByDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.Serializable
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MarkerConfigTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.server
        }
    }

    /**
     * giveLocation runs before every test, before any screen opens.
     */
    @Before
    fun location() = giveLocation()

    /**
     * The extra is only added when type is non-null. A String is Serializable too, which lets a
     * wrong-type value reach the screen.
     */
    private fun open(type: Serializable?): MarkerConfigActivity = Robolectric.buildActivity(
        MarkerConfigActivity::class.java,
        Intent(app, MarkerConfigActivity::class.java).also { if (type != null) it.putExtra("markerType", type) }).setup().get()

    private fun Activity.row(id: Int) = findViewById<ConfigItemView>(id)
    /**
     * The text a row currently shows, whether a value or a hidden marker.
     */
    private val ConfigItemView.shown get() = findViewById<TextView>(R.id.content).text.toString()
    private val ConfigItemView.on get() = findViewById<SwitchCompat>(R.id.on_off).isChecked
    private fun ConfigItemView.flip() = findViewById<SwitchCompat>(R.id.on_off).performClick()
    /**
     * Screens name their save button btn_save or saveBtn; findViewById returns null for the
     * missing one, and the elvis falls back to the other.
     */
    private fun Activity.save() = (findViewById<View>(R.id.btn_save) ?: findViewById(R.id.saveBtn)).performClick()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * A depth-first search of this view and its descendants for the first view of class c that ok
     * accepts; firstNotNullOfOrNull stops at the first subtree that yields one, and null means
     * nothing matched.
     */
    private fun <T : View> View.find(c: Class<T>, ok: (T) -> Boolean = { true }): T? =
        if (c.isInstance(this) && ok(c.cast(this))) c.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(c, ok) } }

    /** Taps the address row and hands back what LocationActivity's back button returns. */
    private fun pickAddress(a: Activity, rowId: Int, type: AddressType) {
        a.tap(rowId)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(LocationActivity::class.java.name, started.intent.component!!.className)
        // The address screen is started with request code 1029, and the test pins that code.
        assertEquals(1029, started.requestCode)
        // LocationActivity is not run. The reply carries RESULT_OK and the format's
        // addressTypeValue under "addressType", the extra its back button returns.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("addressType", type.addressTypeValue))
    }

    /** Taps the colour row and runs the real SetColorActivity on the intent it starts. */
    private fun pickColour(a: Activity, rowId: Int, choose: (SetColorActivity) -> Unit) {
        a.tap(rowId)
        val started = shadowOf(a).nextStartedActivityForResult
        // The picker is built from the started intent, so it sees the current colour the config
        // screen passed in.
        val picker = Robolectric.buildActivity(SetColorActivity::class.java, started.intent).setup().get()
        choose(picker)
        // The picker must have finished before its result is relayed.
        assertTrue(picker.isFinishing)
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun missingOrWrongTypeExtraClosesTheScreen() {
        // null leaves the extra off, while "PROJECT" is a String rather than a MarkType; both end
        // in the same toast and a finishing screen.
        for (extra in listOf(null, "PROJECT")) {
            val a = open(extra)
            assertEquals("数据传递错误", latestToast())
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun eachTypeOpensItsOwnScreenUnderItsName() {
        // One expected fragment name per MarkType, in declaration order; the null entry skips the
        // type at that position.
        val screens = listOf("TimeAddressWeatherConfig", "CustomConfig", "WorkAttendance", "ProjectConfig", "DutyConfig", null,
            "EpidemicConfig", "LonAndLatConfig", "StateGrid", "WechatBusinessConfig", "MeetingRecord", "AddressClock",
            "TimeConfig", "BigTimeConfig", "SmallTimeConfig", "WeatherConfig", "BabyBirthdayConfig", "TravelConfig")
        // zip pairs types and names by position and stops at the shorter list.
        for ((type, screen) in MarkType.values().zip(screens)) {
            if (screen == null) continue
            val a = open(type)
            assertEquals(type.typeName, a.findViewById<TextView>(R.id.text_marker_config_title).text.toString())
            // The fragment is found by the tag "fragment", and its class name must be the screen
            // name plus "Fragment".
            assertEquals(screen + "Fragment", a.supportFragmentManager.findFragmentByTag("fragment")!!.javaClass.simpleName)
            a.tap(R.id.image_marker_config_back)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun freeTextRowTakesClearsAndLimitsItsText() {
        val a = open(TIME_ADDRESS_WEATHER)
        val row = a.row(R.id.custom_content)
        assertEquals("已隐藏", row.shown)
        row.performClick()
        val dialog = latestDialog()!!
        // 41 characters is one over the limit, so the entry is refused with a toast and the dialog
        // stays open.
        enter("字".repeat(41))
        assertEquals("最多输入40字", latestToast())
        assertTrue(dialog.isShowing)
        enter("今日巡检")
        assertEquals("今日巡检", row.shown)
        // Entering text also switches the row on.
        assertTrue(row.on)

        row.performClick()
        // Reopening the dialog shows the current text for editing.
        assertEquals("今日巡检", latestDialog()!!.findViewById<EditText>(R.id.editContent).text.toString())
        latestDialog()!!.findViewById<View>(R.id.cancel).performClick()
        assertEquals("今日巡检", row.shown)
        // Switching off shows the hidden text while the switch is off.
        row.flip()
        assertEquals("已隐藏", row.shown)
        // Switching on opens the text dialog again instead of restoring the text at once.
        row.flip()
        latestDialog()!!.findViewById<View>(R.id.cancel).performClick()
        // Cancelling that dialog leaves the row off.
        assertFalse(row.on)
        row.performClick()
        // The text was dropped when the row was turned off, so the dialog opens empty.
        assertEquals("", latestDialog()!!.findViewById<EditText>(R.id.editContent).text.toString())
        enter("x")
        row.performClick()
        // Entering empty text switches the row off again.
        enter("")
        assertFalse(row.on)
        assertEquals("已隐藏", row.shown)

        row.performClick()
        enter("现场")
        a.save()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The saved marker shows the custom line directly above the address line.
        assertTrue(rendered(TIME_ADDRESS_WEATHER).allText().contains("现场\n浙江省杭州市西湖区文三路 西溪湿地"))
    }

    @Test
    fun formatRowsAndAddressRowTakeTheChosenFormats() {
        val a = open(CUSTOMER)
        awayFromMinuteEnd()
        // t is taken once and compared with both the dialog preview and the saved marker.
        val t = getTimeBean()
        a.tap(R.id.time)
        latestDialog()!!.run {
            // Format 1 is the preview shown in the time dialog.
            assertEquals(getTimeByDateFormat(1, t), findViewById<TextView>(R.id.year_week_time).text.toString())
            findViewById<View>(R.id.week).performClick()
        }
        assertEquals(t.week, a.row(R.id.time).shown)
        a.row(R.id.time).flip()
        assertEquals("已隐藏", a.row(R.id.time).shown)
        a.row(R.id.time).flip()
        assertEquals(t.week, a.row(R.id.time).shown)
        a.tap(R.id.weather)
        latestDialog()!!.findViewById<View>(R.id.formatComplex).performClick()
        a.tap(R.id.lonAndLat)
        latestDialog()!!.findViewById<View>(R.id.formatThree).performClick()
        // Picking DISTRICT makes the address row show the district name alone.
        pickAddress(a, R.id.address, AddressType.DISTRICT)
        assertEquals("晴 25°C 东风3级 湿度60%", a.row(R.id.weather).shown)
        assertEquals("北纬30°30',东经120°7'", a.row(R.id.lonAndLat).shown)
        assertEquals("西湖区", a.row(R.id.address).shown)
        a.save()
        // The marker orders its lines as time, weather, address, then coordinates, which differs
        // from the order the rows were set.
        assertEquals("${t.week}\n晴 25°C 东风3级 湿度60%\n西湖区\n北纬30°30',东经120°7'", rendered(CUSTOMER).allText())
    }

    @Test
    fun everyAddressRowTakesThePickedFormat() {
        // Each type mapped to its address row id; PROJECT's is config_location.
        val rows = mapOf(TIME_ADDRESS_WEATHER to R.id.address, PROJECT to R.id.config_location, DUTY to R.id.address,
            EPIDEMIC to R.id.address, LONGITUDE_LATITUDE to R.id.address, MEETING_RECORD to R.id.address,
            ADDRESS_CLOCK to R.id.address, TIME to R.id.address, BIG_MOMENT to R.id.address, LITTLE_MOMENT to R.id.address,
            WEATHER to R.id.address, BABY_BIRTHDAY to R.id.address, TRAVEL_DAYS to R.id.address)
        for ((type, id) in rows) {
            val a = open(type)
            // The row is switched on first if needed, so it shows the picked format rather than
            // the hidden text.
            if (!a.row(id).on) a.row(id).flip()
            pickAddress(a, id, AddressType.PROVINCE_CITY)
            // type.name is the assertion message, so a failure names the marker type.
            assertEquals(type.name, "浙江省杭州市", a.row(id).shown)
        }
    }

    @Test
    fun saveRefusesWhatEachScreenRequires() {
        // Opens the type's screen, flips each listed row once, saves, and expects the toast while
        // the screen stays open.
        fun refuses(type: MarkType, toast: String, vararg off: Int) {
            val a = open(type)
            // The listed rows start on, so a single flip turns each one off.
            off.forEach { a.row(it).flip() }
            a.save()
            assertEquals(type.name, toast, latestToast())
            assertFalse(a.isFinishing)
        }
        refuses(TIME_ADDRESS_WEATHER, "天气为必选项,必须开启", R.id.weather)
        refuses(TIME_ADDRESS_WEATHER, "时间为必选项,必须开启", R.id.time)
        refuses(TIME_ADDRESS_WEATHER, "地点为必选项,必须开启", R.id.address)
        // CUSTOMER needs at least one of its four rows on.
        refuses(CUSTOMER, "请至少选择一项", R.id.time, R.id.address, R.id.lonAndLat, R.id.weather)
        refuses(ADDRESS_CLOCK, "地点为必选项,必须开启", R.id.address)
        refuses(WEATHER, "天气为必选,不能关闭", R.id.weather)
        refuses(TRAVEL_DAYS, "自定义内容必须开启", R.id.travel_day)
        refuses(STATE_GRID, "请至少开启一个选项", R.id.config_project_name, R.id.config_build_site_name, R.id.config_time, R.id.config_lon_and_lat)
        // No row is flipped: the empty baby name alone is refused.
        refuses(BABY_BIRTHDAY, "请输入宝宝名字")

        // A stored config with the phone row on but empty is loaded as saved and refused.
        open(LONGITUDE_LATITUDE).save()
        // The save on the line above wrote a config, which is read from the "workConfigFile"
        // preferences under "lonAndLatConfig".
        val prefs = app.getSharedPreferences("workConfigFile", 0)
        val stored = prefs.getString("lonAndLatConfig", "")!!
        // The replace depends on the stored JSON opening phoneConfigBean with "isOpen":false; if
        // that text is absent nothing changes, and the check on the reopened screen fails.
        // commit() writes synchronously before the screen is opened.
        prefs.edit().putString("lonAndLatConfig", stored.replace("\"phoneConfigBean\":{\"isOpen\":false", "\"phoneConfigBean\":{\"isOpen\":true")).commit()
        val a = open(LONGITUDE_LATITUDE)
        // The reopened screen shows the phone row on, as stored.
        assertTrue(a.row(R.id.phone).on)
        a.save()
        assertEquals("手机号必须填写哦", latestToast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun eachScreenSavesItsTextRowAndItsMarkerShowsIt() {
        // Each case gives the type, the row to tap, and a piece of text expected in the saved
        // marker, with any label or trailing newline included.
        val cases = listOf(
            Triple(TIME_ADDRESS_WEATHER, R.id.custom_content, "巡检\n"), Triple(CUSTOMER, R.id.custom_content, "巡检"),
            Triple(WORK_ATTENDANCE, R.id.mark, "备        注: 巡检"), Triple(PROJECT, R.id.config_project_name, "巡检\n"),
            Triple(DUTY, R.id.titleContent, "标题: 巡检"), Triple(EPIDEMIC, R.id.unit_name, "单位名称: 巡检"),
            Triple(LONGITUDE_LATITUDE, R.id.mark, "备注: 巡检"), Triple(STATE_GRID, R.id.config_project_name, "工程名称: 巡检"),
            Triple(MEETING_RECORD, R.id.meetingName, "巡检"), Triple(ADDRESS_CLOCK, R.id.custom_content, "自定义文字: 巡检"),
            Triple(TIME, R.id.custom_content, "自定义文字: 巡检"), Triple(BIG_MOMENT, R.id.custom_content, "自定义文字: 巡检"),
            Triple(LITTLE_MOMENT, R.id.custom_content, "自定义文字: 巡检"), Triple(WEATHER, R.id.custom_content, "自定义文字: 巡检"),
            Triple(BABY_BIRTHDAY, R.id.baby_name, "巡检·"), Triple(TRAVEL_DAYS, R.id.travel_day, "巡检"))
        for ((type, id, shown) in cases) {
            val a = open(type)
            a.tap(id)
            enter("巡检")
            a.save()
            assertEquals(type.name, Activity.RESULT_OK, shadowOf(a).resultCode)
            // A contains check, since the marker holds other lines around the saved text.
            assertTrue(type.name, rendered(type).allText().contains(shown))
        }
    }

    @Test
    fun swatchColourTintsTheProjectRowAndTitle() {
        val a = open(PROJECT)
        pickColour(a, R.id.config_update_color) {
            // The picker receives the current colour in its "color" extra and marks the first
            // swatch as selected.
            assertEquals("#2F3BC3", it.intent.getStringExtra("color"))
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.img_color_1_select).visibility)
            // The fourth swatch is the one the row reports below as #DD3E35.
            it.tap(R.id.img_color_4)
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.img_color_4_select).visibility)
            it.tap(R.id.btn_save)
        }
        val row = a.row(R.id.config_update_color)
        // The row shows the chosen colour as its hex text.
        assertEquals("#DD3E35", row.shown)
        assertTrue(row.on)
        // The row's icon is tinted with an SRC_ATOP filter of the chosen colour;
        // PorterDuffColorFilter equality compares colour and mode.
        assertEquals(PorterDuffColorFilter(Color.parseColor("#DD3E35"), PorterDuff.Mode.SRC_ATOP),
            row.findViewById<ImageView>(R.id.img_right_picture).colorFilter)
        a.save()
        // The saved project marker tints its title background with the same colour.
        assertEquals(Color.parseColor("#DD3E35"), rendered(PROJECT).findViewById<View>(R.id.projectTitle).backgroundTintList!!.defaultColor)
    }

    @Test
    fun customColourIsCheckedAndOutlastsAnAddressPick() {
        val a = open(LONGITUDE_LATITUDE)
        pickColour(a, R.id.color) {
            it.tap(R.id.text_custom_color)
            // Invalid input is refused with a toast, and the picker stays open.
            enter("zz12")
            assertEquals("颜色输入不合法", latestToast())
            assertFalse(it.isFinishing)
            it.tap(R.id.text_custom_color)
            // Six hex digits without a leading '#'; the row shows them with one.
            enter("00C0BB")
        }
        // An address pick after the colour pick must not reset the colour.
        pickAddress(a, R.id.address, AddressType.DISTRICT)
        assertEquals("#00C0BB", a.row(R.id.color).shown)
        assertEquals("西湖区", a.row(R.id.address).shown)
        a.save()
        val marker = rendered(LONGITUDE_LATITUDE)
        // The marker's content text takes the custom colour.
        assertEquals(Color.parseColor("#00C0BB"), marker.findViewById<TextView>(R.id.content).currentTextColor)
        assertTrue(marker.allText().contains("位置: 西湖区 西溪湿地"))
    }

    @Test
    fun workContentChipsAndDialogFillTheDutyAndEpidemicTitles() {
        val a = open(DUTY)
        a.tap(R.id.work_content)
        enter("夜巡")
        assertEquals("夜巡", a.row(R.id.work_content).shown)
        // Tapping a chip replaces the typed text and marks the chip selected.
        a.tap(R.id.text2)
        assertEquals("交警执法", a.row(R.id.work_content).shown)
        assertTrue(a.findViewById<View>(R.id.text2).isSelected)
        // Only one chip stays selected at a time.
        a.tap(R.id.text1)
        assertFalse(a.findViewById<View>(R.id.text2).isSelected)
        assertTrue(a.findViewById<View>(R.id.text1).isSelected)
        a.save()
        // The saved duty marker's title is the text1 chip's text.
        assertEquals("治安巡逻", rendered(DUTY).findViewById<TextView>(R.id.title).text.toString())

        val b = open(EPIDEMIC)
        b.tap(R.id.text1)
        b.save()
        // The same chip on the epidemic screen fills its work content line.
        assertTrue(rendered(EPIDEMIC).allText().contains("工作内容: 体温测量\n"))
    }

    @Test
    fun babyNameAndBirthdayComeFromTheirDialogs() {
        val a = open(BABY_BIRTHDAY)
        a.tap(R.id.baby_name)
        // This name is refused with the same toast as an empty one.
        enter("xxx")
        assertEquals("请输入宝宝名字", latestToast())
        a.tap(R.id.baby_name)
        enter("小满")
        a.tap(R.id.birthday)
        // The birthday is today's date two years back.
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -2) }
        // The date picker is searched for inside the dialog's decor view.
        latestDialog()!!.window!!.decorView.run {
            find(DatePicker::class.java)!!.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH))
            // The confirm button is found by its text.
            find(Button::class.java) { it.text == "确定" }!!.performClick()
        }
        // The expected date text is built with getTimeByDate from the same Date.
        val day = getTimeByDate(born.time)
        assertEquals(day, a.findViewById<View>(R.id.birthday).findViewById<TextView>(R.id.content).text.toString())
        a.save()
        // The marker starts with the name, a dot and the age from birthdayToAge, then the date on
        // its own line.
        assertTrue(rendered(BABY_BIRTHDAY).allText().startsWith("小满·${birthdayToAge(day)}\n$day\n"))
    }
}
