/*
 * Robolectric tests of how a device fix becomes the app's current address and weather, and of the
 * location picker, search and settings screens built on them. LocationHelper keeps the current
 * address and weather in static fields, and custom places live in the app database; freshState
 * wipes both before each test. Tests set a GPS fix, permissions and connectivity through shadows,
 * and open LocationActivity or LocationSearchActivity. They read list rows by measuring and laying
 * out the RecyclerViews by hand in rows(). The search screen is built from the intent
 * LocationActivity starts, and its result is fed back with receiveResult, in the order a real
 * return follows.
 */
package com.elnorio.meirishuiyinxiangji

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.db.ClockCameraDatabase
import com.elnorio.meirishuiyinxiangji.db.CustomLocationEntity
import com.elnorio.meirishuiyinxiangji.location.LocationActivity
import com.elnorio.meirishuiyinxiangji.location.LocationSearchActivity
import com.elnorio.meirishuiyinxiangji.ui.MeActivity
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.elnorio.meirishuiyinxiangji.util.isShowCity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LocationTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The property is only read here, so its initialisation runs once, before any test in
            // this class.
            TestBackend.server
        }

        /**
         * The nearby places expected around the Tiananmen fix, in list order; tests compare whole
         * lists with it, so order matters.
         */
        val BEIJING_NEARBY = listOf("天安门", "劳动人民文化宫", "中山公园", "故宫博物院午门")
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = ClockCameraDatabase.getDatabase(app).customLocationDao()

    @Before
    fun freshState() {
        // LocationHelper and the database singleton outlive each test's application in this JVM.
        LocationHelper.currentAddressBean = null
        // Both beans are cleared, so a test without a fix starts with no address, as
        // noFixCallsNeitherCallback checks.
        LocationHelper.currentWeatherBean = null
        // Clearing all tables removes custom places that an earlier test inserted, which would
        // otherwise head the lists asserted below.
        onIo { ClockCameraDatabase.getDatabase(app).clearAllTables() }
    }

    /**
     * Runs block on a new thread and waits with join(), which also makes the thread's write to
     * result visible here; the tests use it to keep database work off the main thread they run on.
     */
    private fun <T> onIo(block: () -> T): T {
        var result: T? = null
        thread { result = block() }.join()
        // The cast is unchecked because T is erased; whatever the block returned passes through as
        // it is.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The fix the device gives (GPS, enabled). */
    private fun setFix(lat: Double, lon: Double, alt: Double = 0.0) {
        // Each call replaces the last known GPS location, so the most recent setFix is the one the
        // app sees.
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            // altitude defaults to 0.0; fixFillsAddressThenLiveWeatherOfItsCity passes 12.5 and
            // expects it back as the text "12.5米".
            latitude = lat; longitude = lon; altitude = alt; time = System.currentTimeMillis()
        })
    }

    /** As MainActivity does at start: the helper takes the fix. */
    private fun locateShanghai() {
        // A Shanghai fix, so the search tests work in that city.
        setFix(31.2317, 121.4726)
        // The callbacks are empty; what later screens use is the bean the helper stores.
        LocationHelper.getAddressAndWeatherData({}, {})
        // Idling runs what the helper posted, so the stored address is in place when this returns.
        idleMain()
    }

    /**
     * Both fine and coarse location are granted together.
     */
    private fun grantLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun setOnline(online: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // A new capabilities object has no transport. Offline leaves it empty and online adds
        // Wi-Fi; either way it replaces what the active network reports.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    private fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView only creates rows when measured and laid out; fixed 1080 by 5000 bounds
        // give the short lists here room for every row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        // Children come back in layout order, which is the rows from top to bottom.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(activity: LocationActivity) =
        rows(activity.findViewById(R.id.recyclerLocation)).map { it.findViewById<TextView>(R.id.textItemLocationName).text.toString() }

    /**
     * Each search row is itself a TextView, so its text is read directly.
     */
    private fun searchTips(search: Activity) =
        rows(search.findViewById(R.id.recyclerSearchLocation)).map { (it as TextView).text.toString() }

    /**
     * A findViewById shorthand that takes the view type as a type argument, as in view<TextView>.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** LocationActivity with permission and a fix at Tiananmen, its list loaded. */
    private fun openAtTiananmen(): ActivityController<LocationActivity> {
        // Permission is granted before the activity is built, so it locates at once and shows no
        // permission dialog.
        grantLocation()
        setFix(39.9087, 116.3975)
        val controller = Robolectric.buildActivity(LocationActivity::class.java).setup()
        // The list fills asynchronously, so the test waits for the first row.
        waitUntil { names(controller.get()).isNotEmpty() }
        return controller
    }

    /** Opens the search screen from LocationActivity's search row, as the app does. */
    private fun openSearch(location: LocationActivity): Pair<Intent, LocationSearchActivity> {
        location.view<View>(R.id.textLocationSearch).performClick()
        val started = shadowOf(location).nextStartedActivityForResult
        // The search screen is started for a result with request code 1024, and the test pins that
        // code.
        assertEquals(1024, started.requestCode)
        // The started intent is returned with the screen, so the test can route the result back
        // through receiveResult against the matching request.
        return started.intent to Robolectric.buildActivity(LocationSearchActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun fixFillsAddressThenLiveWeatherOfItsCity() {
        setFix(31.2283, 121.4755, 12.5)
        val events = mutableListOf<String>()
        // Each callback appends to events, so the assertion below checks both what arrived and in
        // which order.
        LocationHelper.getAddressAndWeatherData({ events += "address ${it!!.aoiName}" }, { events += "weather ${it!!.weather}" })
        idleMain()

        val address = LocationHelper.currentAddressBean!!
        // All seven fields are compared as one list, so a mismatch shows every field at once; the
        // altitude 12.5 comes back with a unit appended.
        assertEquals(listOf("上海市", "上海市", "黄浦区", "人民大道", "201号", "021", "12.5米"),
            listOf(address.province, address.city, address.district, address.street, address.streetNum, address.cityCode, address.altitude))
        assertEquals(listOf("address 人民广场", "weather 多云"), events)
        assertEquals("24", LocationHelper.currentWeatherBean!!.temperature)
    }

    @Test
    fun noFixCallsNeitherCallback() {
        // Without setFix there is no last known location, and the count shows that neither
        // callback runs.
        var calls = 0
        LocationHelper.getAddressAndWeatherData({ calls++ }, { calls++ })
        idleMain()
        assertEquals(0, calls)
        assertNull(LocationHelper.currentAddressBean)
    }

    @Test
    fun withoutPermissionDialogThenOpenLocationPanelAndSettings() {
        // A fix is set but no permission is granted, so the screen must ask instead of locating.
        setFix(39.9087, 116.3975)
        val controller = Robolectric.buildActivity(LocationActivity::class.java).setup()
        val activity = controller.get()
        // The failure dialog is shown during setup.
        val dialog = latestDialog()!!
        assertEquals("定位失败", dialog.findViewById<TextView>(R.id.textConfirmDialogTitle).text.toString())
        // The left button closes the dialog and leaves the open-location panel in place of the
        // list.
        dialog.findViewById<View>(R.id.btnConfirmDialogLeft).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.frame_open_location).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.recyclerLocation).visibility)

        // The panel's button opens this app's details page in system settings.
        activity.view<View>(R.id.btn_open_location).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)

        // Back from settings still without permission: asked again.
        controller.pause().resume()
        // After pausing and resuming, as on return from settings without permission, a new dialog
        // is shown rather than the old one being reused.
        assertNotSame(dialog, latestDialog())
        assertTrue(latestDialog()!!.isShowing)

        // Back with permission: the screen loads.
        activity.view<View>(R.id.btn_open_location).performClick()
        grantLocation()
        controller.pause().resume()
        // Resuming with permission loads the nearby list for the Beijing fix.
        waitUntil { names(activity) == BEIJING_NEARBY }
        assertEquals(View.GONE, activity.view<View>(R.id.frame_open_location).visibility)
        assertEquals("天安门", activity.view<TextView>(R.id.textLocationAddress).text.toString())
    }

    @Test
    fun withPermissionShowsCityAoiCustomPlacesFirstThenNearby() {
        // The custom place is stored before the screen opens, so the list it builds includes it.
        onIo { dao.insert(CustomLocationEntity(0, "我的工地", 1L)) }
        val activity = openAtTiananmen().get()

        // The city line starts in its full province, city, district and street form.
        assertEquals("北京市北京市东城区东长安街", activity.view<TextView>(R.id.textLocationCityName).text.toString())
        assertEquals("天安门", activity.view<TextView>(R.id.textLocationAddress).text.toString())
        // Custom places come before the nearby ones.
        assertEquals(listOf("我的工地") + BEIJING_NEARBY, names(activity))
        val rows = rows(activity.view(R.id.recyclerLocation))
        // Only the custom row shows a delete button: row 0 is the stored place and row 1 is the
        // first nearby place.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.take(2).map { it.findViewById<View>(R.id.imgItemLocationDelete).visibility })

        // Index 2 skips the custom place and 天安门 and picks 劳动人民文化宫.
        rows[2].performClick()
        // The sign-in fix is reported once, so the pick still stands well past the 1000 ms interval.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
        assertEquals("劳动人民文化宫", activity.view<TextView>(R.id.textLocationAddress).text.toString())
        assertEquals("劳动人民文化宫", LocationHelper.currentAddressBean!!.aoiName)
    }

    @Test
    fun deletingCustomPlaceRemovesItFromDatabaseAndList() {
        onIo { dao.insert(CustomLocationEntity(0, "我的工地", 1L)) }
        val activity = openAtTiananmen().get()

        // Deleting row 0 removes the only custom place.
        rows(activity.view(R.id.recyclerLocation))[0].findViewById<View>(R.id.imgItemLocationDelete).performClick()
        waitUntil { names(activity) == BEIJING_NEARBY }
        // The place is gone from the database as well as from the list.
        assertTrue(onIo { dao.getAllCustomLocation() }.isEmpty())
    }

    @Test
    fun formatDialogChangesCityLineAndBackReturnsFormatAndShowAddress() {
        val activity = openAtTiananmen().get()
        activity.view<View>(R.id.textLocationCityName).performClick()
        val dialog = latestDialog()!!
        // Seven format rows in a fixed order; the last one turns the city line off.
        val formats = rows(dialog.findViewById(R.id.recyclerViewLocationBottomDialog))
        assertEquals(listOf("北京市", "东城区", "北京市北京市", "北京市东城区", "东城区东长安街", "北京市北京市东城区东长安街", "不显示城市"),
            formats.map { (it as TextView).text.toString() })
        // Row 4 shows 东城区东长安街, and 4 is also the addressType that back returns below, so the row's
        // position is the value passed back.
        formats[4].performClick()
        assertFalse(dialog.isShowing)
        assertEquals("东城区东长安街", activity.view<TextView>(R.id.textLocationCityName).text.toString())

        val hidePlace = activity.view<View>(R.id.textLocationHidePlace)
        // Hiding the place makes the address INVISIBLE rather than GONE, and it also clears
        // LocationHelper.isShowPlace.
        hidePlace.performClick()
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.textLocationAddress).visibility)
        assertFalse(LocationHelper.isShowPlace)

        activity.view<View>(R.id.imgLocationBack).performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The result carries the chosen format position and the hidden-place flag.
        assertEquals(4, result.resultIntent.getIntExtra("addressType", -1))
        assertFalse(result.resultIntent.getBooleanExtra("isShowAddress", true))
        assertTrue(activity.isFinishing)

        // The finishing activity still reacts to clicks here, and a second click turns the place
        // back on, in the view and in LocationHelper.
        hidePlace.performClick()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.textLocationAddress).visibility)
        assertTrue(LocationHelper.isShowPlace)
    }

    @Test
    fun lastFormatTurnsCityOffOthersOnAndCancelKeepsTheLine() {
        val activity = openAtTiananmen().get()
        val cityLine = activity.view<TextView>(R.id.textLocationCityName)
        cityLine.performClick()
        // Row 6 is the no-city entry, and choosing it clears the show-city setting.
        rows(latestDialog()!!.findViewById(R.id.recyclerViewLocationBottomDialog))[6].performClick()
        assertEquals("不显示城市", cityLine.text.toString())
        assertFalse(isShowCity())

        cityLine.performClick()
        // Choosing any other row, here row 0, turns the city back on.
        rows(latestDialog()!!.findViewById(R.id.recyclerViewLocationBottomDialog))[0].performClick()
        assertEquals("北京市", cityLine.text.toString())
        assertTrue(isShowCity())

        cityLine.performClick()
        // Cancel closes the dialog and leaves the line as it was.
        latestDialog()!!.findViewById<View>(R.id.textLocationBottomDialogCancel).performClick()
        assertFalse(latestDialog()!!.isShowing)
        assertEquals("北京市", cityLine.text.toString())
    }

    @Test
    fun typingShowsTipsOfCurrentCityEmptyHidesAllNoTipsShowsNoData() {
        // Locating Shanghai first gives the search screen its current city.
        locateShanghai()
        val search = Robolectric.buildActivity(LocationSearchActivity::class.java).setup().get()
        val edit = search.view<EditText>(R.id.editLocationSearch)
        val recycler = search.view<View>(R.id.recyclerSearchLocation)
        val typed = search.view<TextView>(R.id.textLocationSearchAddressName)
        val noData = search.view<View>(R.id.textSearchLocationNoData)

        edit.setText("博物")
        waitUntil { recycler.visibility == View.VISIBLE }
        // Beijing's 中国国家博物馆 is left out: tips are limited to the current city.
        assertEquals(listOf("上海博物馆", "上海市历史博物馆"), searchTips(search))
        assertEquals(View.VISIBLE, typed.visibility)
        // The typed text is echoed in its own row above the tips.
        assertEquals("博物", typed.text.toString())

        edit.setText("")
        // Clearing the text hides the tips, the typed row and both empty-state texts.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE),
            listOf(recycler, typed, noData, search.view<View>(R.id.textSearchLocationNoNet)).map { it.visibility })

        edit.setText("长城")
        // A query with no tips in the current city shows the no-data text and no list.
        waitUntil { noData.visibility == View.VISIBLE }
        assertEquals(View.GONE, recycler.visibility)
    }

    @Test
    fun tappingTipReturnsItToLocationScreen() {
        val location = openAtTiananmen().get()
        // The search screen opens from the location screen, so its result can go back there.
        val (intent, search) = openSearch(location)
        search.view<EditText>(R.id.editLocationSearch).setText("王府井")
        waitUntil { searchTips(search).isNotEmpty() }
        assertEquals(listOf("王府井步行街", "王府井百货大楼"), searchTips(search))

        // Row 1 is the second tip.
        rows(search.view(R.id.recyclerSearchLocation))[1].performClick()
        assertTrue(search.isFinishing)
        // The result is relayed to the location screen as the framework would deliver it.
        shadowOf(location).receiveResult(intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("王府井百货大楼", location.view<TextView>(R.id.textLocationAddress).text.toString())
        assertEquals("王府井百货大楼", LocationHelper.currentAddressBean!!.aoiName)
    }

    @Test
    fun tappingTypedNameSavesCustomPlaceListedFirstAndReturnsIt() {
        val location = openAtTiananmen().get()
        val (intent, search) = openSearch(location)
        search.view<EditText>(R.id.editLocationSearch).setText("我的工地")
        // Tapping the echoed typed name, rather than a tip, stores it as a custom place.
        search.view<View>(R.id.textLocationSearchAddressName).performClick()
        // The test waits until the search screen has finished before it reads the database.
        waitUntil { search.isFinishing }
        assertEquals(listOf("我的工地"), onIo { dao.getAllCustomLocation() }.map { it.locationName })

        shadowOf(location).receiveResult(intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("我的工地", location.view<TextView>(R.id.textLocationAddress).text.toString())
        // The location list reloads with the new custom place first.
        waitUntil { names(location) == listOf("我的工地") + BEIJING_NEARBY }
    }

    @Test
    fun offlineShowsNoNetworkTextWhoseRetryLinkSearchesAgain() {
        locateShanghai()
        // The device is offline before the search screen opens.
        setOnline(false)
        val search = Robolectric.buildActivity(LocationSearchActivity::class.java).setup().get()
        val noNet = search.view<TextView>(R.id.textSearchLocationNoNet)
        search.view<EditText>(R.id.editLocationSearch).setText("博物")
        // Idling lets the search attempt run and fail.
        idleMain()
        assertEquals(View.VISIBLE, noNet.visibility)
        assertEquals(View.GONE, search.view<View>(R.id.recyclerSearchLocation).visibility)
        assertEquals("网络未连接，请刷新重试", noNet.text.toString())

        // The device goes back online before the retry link is used.
        setOnline(true)
        val text = noNet.text as Spanned
        // single() also checks that exactly one clickable span is present.
        val retry = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("刷新", text.substring(text.getSpanStart(retry), text.getSpanEnd(retry)))
        // onClick is called directly, as a tap on the link would.
        retry.onClick(noNet)
        waitUntil { search.view<View>(R.id.recyclerSearchLocation).visibility == View.VISIBLE }
        assertEquals(View.GONE, noNet.visibility)
    }

    @Test
    fun meSettingRowOpensAppSettings() {
        val me = Robolectric.buildActivity(MeActivity::class.java).setup().get()
        // The settings row opens this app's details page, the same intent LocationActivity uses.
        me.view<View>(R.id.text_setting).performClick()
        val settings = shadowOf(me).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:${me.packageName}", settings.dataString)
    }
}
