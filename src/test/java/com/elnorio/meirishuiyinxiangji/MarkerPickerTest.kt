/*
 * Drives the marker picker dialog on the camera screen under Robolectric: it opens the dialog,
 * switches its six tabs, reads each row's name, preview, lock and edit badge, and follows the VIP,
 * edit-config and hide flows through their started activities and stored preferences. Every test
 * builds a fresh MainActivity after device() has set location, GL support and the PROJECT unlock,
 * then steps the main looper after each click so that dialogs and list rows catch up.
 */
package com.elnorio.meirishuiyinxiangji

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.pm.ConfigurationInfo
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.main.MainActivity
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.MarkType.*
import com.elnorio.meirishuiyinxiangji.marker.MarkerConfigActivity
import com.elnorio.meirishuiyinxiangji.marker.MarkerDialog
import com.elnorio.meirishuiyinxiangji.marker.view.ProjectMarkerView
import com.elnorio.meirishuiyinxiangji.widget.OpenVipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Every test runs on a 360dp by 2000dp screen. cells() reads only the RecyclerView's attached
 * children, so the rows a tab shows must fit within this height to be seen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class MarkerPickerTest {

    companion object {
        /**
         * Evaluates TestBackend.server once, before any test in the class builds an activity.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.server
        }
    }

    @Before
    fun device() {
        giveLocation()
        // The camera screen's GPUImageView asks the device for OpenGL ES 2.0, as a phone has.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        app.getSharedPreferences("UnlockMarker", 0).edit().putBoolean(PROJECT.typeName, true).commit()
    }

    private fun camera() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val MainActivity.marker get() = findViewById<FrameLayout>(R.id.flMarkerContainer)

    /**
     * Taps the watermark button and idles the looper so the dialog is showing. The cast throws if
     * the latest dialog is not a MarkerDialog, or if no dialog opened at all.
     */
    private fun MainActivity.openPicker(): Dialog {
        findViewById<View>(R.id.textMark).performClick()
        idleMain()
        return latestDialog() as MarkerDialog
    }

    /**
     * The idle after the click lets the list rebind to the new tab's types before cells() reads
     * it.
     */
    private fun Dialog.tab(id: Int) = findViewById<View>(id).performClick().also { idleMain() }
    private fun Dialog.cells() = findViewById<RecyclerView>(R.id.recyclerMarker).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * Matches a row by its displayed type name. first() throws if the current tab has no such row.
     */
    private fun Dialog.cell(type: MarkType) = cells().first { it.findViewById<TextView>(R.id.textMarkerTypeName).text == type.typeName }
    private fun View.part(id: Int) = findViewById<View>(id)

    @Test
    fun sixTabsListTheirTypesWithPreviewAndLock() {
        val main = camera()
        val picker = main.openPicker()
        // Gives each tab's expected types in display order. BRAND and WECHAT_BUSINESS appear in no
        // tab.
        val tabs = mapOf(
            R.id.textCommon to listOf(TIME_ADDRESS_WEATHER, CUSTOMER),
            R.id.textWork to listOf(WORK_ATTENDANCE, PROJECT, DUTY, EPIDEMIC, LONGITUDE_LATITUDE, STATE_GRID, MEETING_RECORD),
            R.id.textAddress to listOf(ADDRESS_CLOCK),
            R.id.textTime to listOf(TIME, BIG_MOMENT, LITTLE_MOMENT),
            R.id.textWeather to listOf(WEATHER),
            R.id.textLife to listOf(BABY_BIRTHDAY, TRAVEL_DAYS))
        for ((tab, types) in tabs) {
            picker.tab(tab)
            val cells = picker.cells()
            assertEquals(types.map { it.typeName }, cells.map { it.findViewById<TextView>(R.id.textMarkerTypeName).text.toString() })
            for ((cell, type) in cells.zip(types)) {
                // A row's preview is the first child of its container, and it must report the same
                // type as the row's label.
                val preview = (cell.part(R.id.frameMarkerViewContainer) as FrameLayout).getChildAt(0) as BaseMarkView
                assertEquals(type, preview.getMarkType())
                // With no VIP account, only these two types show no lock. For example, DUTY's
                // frameLock must be VISIBLE.
                val unlocked = type == TIME_ADDRESS_WEATHER || type == PROJECT
                assertEquals(type.name, if (unlocked) View.GONE else View.VISIBLE, cell.part(R.id.frameLock).visibility)
            }
        }
        picker.tab(R.id.textWork)
        // Tapping a locked row's lock opens the VIP dialog instead of selecting the type.
        picker.cell(DUTY).part(R.id.frameLock).performClick()
        val vip = latestDialog() as OpenVipDialog

        // A paid account, as the VIP screen leaves it, unlocks every type when its result comes back.
        app.getSharedPreferences("elnorioAccountFile", 0).edit()
            .putString("token", "t").putString("accountInfo", "{\"vipType\":\"2\"}").commit()
        vip.findViewById<View>(R.id.btn_open_vip).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // The VIP button must start its activity for a result with request code 10001. Only a
        // RESULT_OK reply to that code is fed back on the next line.
        assertEquals(10001, started.requestCode)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        idleMain()
        assertTrue(picker.cells().all { it.part(R.id.frameLock).visibility == View.GONE })
    }

    @Test
    fun selectEditHideAndShowTheMarker() {
        val main = camera()
        val picker = main.openPicker()
        picker.tab(R.id.textWork)
        // Tapping a preview selects the type. The camera's marker container then holds that
        // marker's view, and only the selected row shows its edit badge.
        picker.cell(PROJECT).part(R.id.frameMarkerViewContainer).performClick()
        idleMain()
        assertTrue(main.marker.getChildAt(0) is ProjectMarkerView)
        assertEquals(View.VISIBLE, picker.cell(PROJECT).part(R.id.frameEdit).visibility)
        assertEquals(View.GONE, picker.cell(DUTY).part(R.id.frameEdit).visibility)

        picker.cell(PROJECT).part(R.id.frameEdit).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(1028, started.requestCode)
        // The edit screen receives the type as a serializable "markerType" extra under request
        // code 1028.
        assertEquals(PROJECT, started.intent.getSerializableExtra("markerType"))
        val config = Robolectric.buildActivity(MarkerConfigActivity::class.java, started.intent).setup().get()
        config.findViewById<View>(R.id.config_project_name).performClick()
        enter("跨江大桥")
        config.findViewById<View>(R.id.btn_save).performClick()
        // Passes back whatever result code the config screen set on save, so the camera rereads
        // the project name.
        shadowOf(main).receiveResult(started.intent, shadowOf(config).resultCode, null)
        assertEquals("跨江大桥\n", main.marker.getChildAt(0).findViewById<TextView>(R.id.projectTitle).text.toString())

        val hide = picker.findViewById<TextView>(R.id.textHideMarker)
        hide.performClick()
        idleMain()
        assertFalse(app.getSharedPreferences("shareAppFile", 0).getBoolean("isShowMarker", true))
        assertEquals(View.GONE, main.marker.visibility)
        // While the marker is hidden, the hide label turns #FF952A and the selected row loses its
        // edit badge.
        assertEquals(Color.parseColor("#FF952A"), hide.currentTextColor)
        assertEquals(View.GONE, picker.cell(PROJECT).part(R.id.frameEdit).visibility)
        hide.performClick()
        idleMain()
        assertTrue(app.getSharedPreferences("shareAppFile", 0).getBoolean("isShowMarker", false))
        assertEquals(View.VISIBLE, main.marker.visibility)
        assertTrue(main.marker.getChildAt(0) is ProjectMarkerView)

        // Hidden, then started again: the camera shows no marker until its picker's 隐藏水印 brings it back.
        hide.performClick()
        // A new camera instance reads the stored false, so its marker starts out GONE.
        val again = camera()
        assertEquals(View.GONE, again.marker.visibility)
        again.openPicker().findViewById<View>(R.id.textHideMarker).performClick()
        assertEquals(View.VISIBLE, again.marker.visibility)
        picker.findViewById<View>(R.id.imgCloseDialog).performClick()
        assertFalse(picker.isShowing)
    }

    /** EditImageActivity opens the picker with isEdit = true (it can't start here: its picture goes through GL). */
    @Test
    fun editModeRefusesWorkAttendance() {
        var picked: MarkType? = null
        // Builds the picker directly with isEdit = true. Only the sixth callback is observed, and
        // it records the picked type.
        val picker = MarkerDialog(camera(), TIME_ADDRESS_WEATHER, {}, {}, {}, { picked = it }, {}, {}, isEdit = true)
        picker.show()
        idleMain()
        picker.tab(R.id.textWork)
        picker.cell(WORK_ATTENDANCE).part(R.id.frameMarkerViewContainer).performClick()
        assertEquals("当前水印不可用", latestToast())
        assertNull(picked)
        picker.cell(PROJECT).part(R.id.frameMarkerViewContainer).performClick()
        assertEquals(PROJECT, picked)
    }
}
