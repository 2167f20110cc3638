/*
 * Robolectric tests that drive MainActivity through its top bar, camera, filter, marker, location
 * and capture paths, then read the outcome from the activity's SharedPreferences, shadow service
 * state, started intents and saved image files. Before each test, device() sets up the fake
 * hardware. Each test then calls launch() with only the permissions it needs, and launch() records
 * the controller so close() can tear every activity down afterwards. The GL render cannot run, so
 * capture is observed through reachesGlCapture. Saving is fed a synthetic green frame through
 * saveAsCaptured, and the tests check its pixels where the marker and office mark should or should
 * not be.
 */
package com.elnorio.meirishuiyinxiangji

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.filter.CameraFilterType
import com.elnorio.meirishuiyinxiangji.filter.SelectFilterDialog
import com.elnorio.meirishuiyinxiangji.location.LocationActivity
import com.elnorio.meirishuiyinxiangji.main.CountDownDialog
import com.elnorio.meirishuiyinxiangji.main.FilterSelectAdapter
import com.elnorio.meirishuiyinxiangji.main.MainActivity
import com.elnorio.meirishuiyinxiangji.main.SavePictureActivity
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.ConfigItemBean
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.marker.MarkerConfigActivity
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.TimeAddressWeatherConfigFragment.TimeAddressWeatherConfig
import com.elnorio.meirishuiyinxiangji.marker.saveMarkerConfig
import com.elnorio.meirishuiyinxiangji.ui.LoginActivity
import com.elnorio.meirishuiyinxiangji.ui.MeActivity
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.elnorio.meirishuiyinxiangji.util.changeOpenTakePhotoVoice
import com.elnorio.meirishuiyinxiangji.util.changeSaveNoWaterPic
import com.elnorio.meirishuiyinxiangji.util.getMarkerIsUnLock
import com.elnorio.meirishuiyinxiangji.util.isShowMarker
import com.elnorio.meirishuiyinxiangji.util.saveUnLockMarker
import com.elnorio.meirishuiyinxiangji.widget.OpenVipDialog
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import org.junit.After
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import kotlin.math.abs

/**
 * NATIVE graphics mode gives bitmaps real pixel storage, which the getPixel checks on saved photos
 * depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {

    companion object {
        /**
         * Only reads TestBackend.server once before any test in the class, discarding the value;
         * the read itself is the step that matters.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.server
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every activity launched in the current test, so close() can take each one through its
     * remaining lifecycle.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    /** The device: OpenGL ES 2, a back camera "0" and a front camera "1"; no location fix kept from another test. */
    @Before
    fun device() {
        // 0x20000 puts the major version 2 in the high 16 bits and minor 0 in the low 16.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        LocationHelper.currentAddressBean = null
        LocationHelper.currentWeatherBean = null
        // The back camera gets id "0" and the front gets "1"; the switching test expects "0" to
        // open first and "1" after a switch.
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            }
            // Registering the characteristics with the shadow CameraManager lets the activity's
            // camera loader find and open these ids.
            shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
        }
    }

    /**
     * Pause, stop and destroy run in lifecycle order for each launched activity, so an opened
     * camera or running timer does not outlive the test.
     */
    @After
    fun close() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Permissions are granted before the activity is built, because setup() runs create, start and
     * resume, and the permission checks happen during them.
     */
    private fun launch(vararg permissions: String): MainActivity {
        shadowOf(app).grantPermissions(*permissions)
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
    }

    /**
     * The preferences file where the activity stores the proportion, delayTime and flashModel
     * choices.
     */
    private fun cameraPrefs() = app.getSharedPreferences("shareCameraFile", Context.MODE_PRIVATE)

    /**
     * Returns the resource id the view's current background drawable was created from, used to
     * check which icon a choice shows.
     */
    private fun backgroundRes(a: Activity, id: Int) = shadowOf(a.findViewById<View>(id).background).createdFromResId

    /**
     * Looks in the most recently shown PopupWindow, which is how the proportion and delay menus
     * appear.
     */
    private fun popupView(id: Int): View = shadowOf(app).latestPopupWindow.contentView.findViewById(id)

    /**
     * Reads the shadow CameraManager's private static lastDevice; null means no camera has been
     * opened.
     */
    private fun openedCameraId() = ReflectionHelpers.getStaticField<CameraDevice?>(ShadowCameraManager::class.java, "lastDevice")?.id

    /**
     * Reads the activity's private soundPool field and asks its shadow whether the shutter sound
     * resource was played.
     */
    private fun shutterPlayed(a: MainActivity) =
        shadowOf(ReflectionHelpers.getField<SoundPool>(a, "soundPool")).wasResourcePlayed(R.raw.picture_music)

    /**
     * Runs [step] with the thread interrupted: capture() then reaches gpuImageView.capture(), whose GL render can't run
     * here, and that wait ends at once with InterruptedException. Returns whether capture() got that far.
     */
    private fun reachesGlCapture(step: () -> Unit): Boolean {
        // With the interrupt flag set, the first blocking wait inside step throws
        // InterruptedException instead of hanging on the GL render.
        Thread.currentThread().interrupt()
        return try {
            step()
            // Returning normally means step never blocked, for example because a countdown started
            // or a permission was missing.
            false
        } catch (e: Throwable) {
            // Walks the cause chain, since the interruption may arrive wrapped; any other failure
            // is rethrown as a real error.
            if (generateSequence(e) { it.cause }.none { it is InterruptedException }) throw e
            true
        } finally {
            // Clears the flag either way, so it cannot break a later wait in the same test.
            Thread.interrupted()
        }
    }

    /**
     * A snapshot of the direct children, used to search the marker dialog's RecyclerView rows by
     * their text.
     */
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    /**
     * Advances the main looper by 100 ms so posted layout passes and camera-open callbacks run.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The device's location fix is at Tiananmen; the app's location client reads it. */
    private fun launchAtTiananmen(): MainActivity {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // The fix is stamped with the current time and handed to the shadow LocationManager as the
        // GPS provider's location.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9087
            longitude = 116.3975
            time = System.currentTimeMillis()
        })
        // Waits until the weather line shows, so callers start with the location lookups already
        // reflected in the marker.
        return launch().also { a -> waitUntil { markerText(a, R.id.textWeather).contains("晴 26°C") } }
    }

    /**
     * The current marker is the first child of markerContainer; the picker test checks that a swap
     * leaves exactly one child.
     */
    private fun marker(a: MainActivity) = a.markerContainer[0] as BaseMarkView

    private fun markerText(a: MainActivity, id: Int) = marker(a).findViewById<TextView>(id).text.toString()

    // ---- top bar ----

    @Test
    fun proportionChoiceIsSavedAndSetsThePreviewRatio() {
        val a = launch(CAMERA)
        val preview = a.findViewById<GPUImageView>(R.id.gpuImageView)
        layout()
        // The default preview is 3:4, so width divided by height is 0.75.
        assertEquals(0.75f, preview.width.toFloat() / preview.height, 0.01f)
        a.findViewById<View>(R.id.imageMainTopProportion).performClick()
        popupView(R.id.img1_1).performClick()
        layout()
        // The 1:1 choice is stored as proportion 1, and the preview becomes square.
        assertEquals(1, cameraPrefs().getInt("proportion", -1))
        assertEquals(R.mipmap.ic_main_proportion_1_1, backgroundRes(a, R.id.imageMainTopProportion))
        assertEquals(preview.width, preview.height)
    }

    @Test
    fun delayChoiceIsSavedAndCaptureWaitsForTheCountdown() {
        // The shutter sound is turned on, so shutterPlayed can show when capture actually fires.
        changeOpenTakePhotoVoice(true)
        val a = launch(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.imageMainTopDelay).performClick()
        popupView(R.id.imgDelay3).performClick()
        assertEquals(3, cameraPrefs().getInt("delayTime", -1))
        assertEquals(R.mipmap.ic_main_delay_3, backgroundRes(a, R.id.imageMainTopDelay))

        // With a 3 s delay, the first click only opens the countdown dialog and returns without
        // reaching the GL capture.
        assertFalse(reachesGlCapture { a.findViewById<View>(R.id.imgCapture).performClick() })
        val countDown = latestDialog() as CountDownDialog
        // At 2900 ms the 3 s countdown has not run out, so the dialog still shows and no shutter
        // has sounded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(countDown.isShowing)
        assertFalse(shutterPlayed(a))
        // 200 ms more brings the clock to 3100 ms, past the countdown, so the next idle runs the
        // countdown's end, which calls capture.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        assertTrue(reachesGlCapture { idleMain() })
        assertFalse(countDown.isShowing)
        assertTrue(shutterPlayed(a))
    }

    @Test
    fun flashCyclesAutoOpenCloseWithItsIcon() {
        val a = launch()
        assertEquals(R.drawable.ic_flash_auto, backgroundRes(a, R.id.imageMainTopFlash))
        val flash = a.findViewById<View>(R.id.imageMainTopFlash)
        // Starting from auto (0), each click moves on: open is 1, close is 2, then back to auto 0,
        // saved each time with its icon.
        for ((code, icon) in listOf(1 to R.drawable.ic_flash_open, 2 to R.drawable.ic_flash_close, 0 to R.drawable.ic_flash_auto)) {
            flash.performClick()
            assertEquals(code, cameraPrefs().getInt("flashModel", -1))
            assertEquals(icon, backgroundRes(a, R.id.imageMainTopFlash))
        }
    }

    @Test
    fun moreOpensMe() {
        val a = launch()
        a.findViewById<View>(R.id.imageMainTopMore).performClick()
        assertEquals(MeActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun brightnessSliderSetsTheWindowBrightness() {
        val a = launch()
        assertEquals(0.5f, a.window.attributes.screenBrightness, 0.001f)
        // Setting progress directly fires the bar's listener just as a drag would; 30 maps to a
        // brightness of 0.7.
        a.findViewById<SeekBar>(R.id.seekBarLight).progress = 30
        assertEquals(0.7f, a.window.attributes.screenBrightness, 0.001f)
    }

    // ---- camera ----

    @Test
    fun withoutCameraPermissionTheDialogOffersSettings() {
        // Launched with no permissions, the activity shows the no-camera dialog and opens no
        // camera.
        val a = launch()
        val dialog = latestDialog()!!
        assertEquals("无相机权限", dialog.findViewById<TextView>(R.id.textConfirmDialogTitle).text.toString())
        assertNull(openedCameraId())
        // The dialog's right button opens the system app-details screen for this package.
        dialog.findViewById<View>(R.id.btnConfirmDialogRight).performClick()
        val settings = shadowOf(a).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:${a.packageName}", settings.dataString)
    }

    @Test
    fun cameraOpensWhenLaidOutAndSwitchingIsIgnoredWithinTwoSeconds() {
        val a = launch(CAMERA)
        // The camera opens only once the preview has been laid out.
        layout()
        assertEquals("0", openedCameraId())
        val switch = a.findViewById<View>(R.id.textSwitchCamera)
        // A click right after the camera opened is ignored, so camera "0" stays open.
        switch.performClick()
        assertEquals("0", openedCameraId())
        // A real 2.1 s sleep puts the next click past the two-second window.
        Thread.sleep(2100)
        switch.performClick()
        assertEquals("1", openedCameraId())
        assertTrue(a.cameraLoader.isFrontCamera())
        // Right after a switch the window starts again, so this click is ignored and "1" stays
        // open.
        switch.performClick()
        assertEquals("1", openedCameraId())
    }

    // ---- filters ----

    /**
     * Each row of the list first renders its thumbnail with GPUImage's offscreen GL, which can't run here, so the
     * dialog is never laid out: the test takes the step after a row's tap, the adapter's onItemClick.
     */
    @Test
    fun filterDialogListsTheFiltersAndTheChoiceIsSetOnThePreview() {
        val a = launch()
        a.findViewById<View>(R.id.textFilter).performClick()
        val dialog = latestDialog() as SelectFilterDialog
        assertTrue(dialog.isShowing)
        val adapter = dialog.findViewById<RecyclerView>(R.id.recyclerFilter).adapter as FilterSelectAdapter
        assertEquals(CameraFilterType.values().size, adapter.itemCount)
        // The adapter starts with NO_FILTER marked as current.
        assertEquals(CameraFilterType.NO_FILTER, ReflectionHelpers.getField<CameraFilterType>(adapter, "currentFilter"))

        val preview = a.findViewById<GPUImageView>(R.id.gpuImageView)
        // The same callback a tapped row would invoke, read from the adapter's private field.
        val choose = ReflectionHelpers.getField<(CameraFilterType) -> Unit>(adapter, "onItemClick")
        choose(CameraFilterType.GRAYSCALE)
        assertEquals(CameraFilterType.GRAYSCALE, a.currentFilterType)
        val grayscale = preview.filter
        assertTrue(grayscale is GPUImageGrayscaleFilter)
        // Picking the same type again keeps the preview's existing filter instance rather than
        // building a new one.
        choose(CameraFilterType.GRAYSCALE)
        assertTrue("same filter class: kept", preview.filter === grayscale)
        dialog.dismiss()
    }

    // ---- marker ----

    @Test
    fun markerStartsAsTimeAddressWeatherAndRefreshesFromLocationAndEverySecond() {
        val a = launchAtTiananmen()
        assertEquals(MarkType.TIME_ADDRESS_WEATHER, marker(a).getMarkType())
        // The default address format is the full province, city, district and street, followed by
        // the place name.
        assertEquals("北京市北京市东城区东长安街 天安门\n", markerText(a, R.id.textAddress))

        // This config turns on custom text "巡检一号" and turns off latitude and longitude; it is
        // written to storage, not passed to the activity.
        saveMarkerConfig("timeAddressWeatherConfig", TimeAddressWeatherConfig(
            ConfigItemBean(true, "自定义文字", "巡检一号"), ConfigItemBean(true, "天气", "1"),
            ConfigItemBean(true, "时间", "1"), ConfigItemBean(true, "地点", "1"), ConfigItemBean(false, "经纬度", "1")))
        // The marker must pick up the stored config on its own within the wait's limit of 3,
        // showing the custom text line and then the short address.
        waitUntil(3) { markerText(a, R.id.textAddress).startsWith("巡检一号\n北京市 天安门") }
    }

    @Test
    fun markerPickerChangesTheMarkerAndEditsItsConfig() {
        // CUSTOMER is unlocked beforehand, so tapping its row applies it instead of showing the
        // lock.
        saveUnLockMarker(MarkType.CUSTOMER, true)
        val a = launch()
        a.findViewById<View>(R.id.textMark).performClick()
        // Lets the dialog lay out its RecyclerView so the rows exist as children to search.
        layout()
        val dialog = latestDialog()!!
        fun row(name: String) = dialog.findViewById<RecyclerView>(R.id.recyclerMarker).children()
            .first { it.findViewById<TextView>(R.id.textMarkerTypeName).text == name }
        row(MarkType.CUSTOMER.typeName).findViewById<View>(R.id.frameMarkerViewContainer).performClick()
        assertEquals(MarkType.CUSTOMER, marker(a).getMarkType())
        assertEquals(1, a.markerContainer.childCount)
        layout()
        // row() searches again here rather than reusing the earlier row view.
        row(MarkType.CUSTOMER.typeName).findViewById<View>(R.id.frameEdit).performClick()
        val edit = shadowOf(a).nextStartedActivityForResult
        assertEquals(MarkerConfigActivity::class.java.name, edit.intent.component?.className)
        // The marker config editor is started for a result with request code 1028.
        assertEquals(1028, edit.requestCode)

        // Hiding the marker saves the setting and sets the container to GONE.
        dialog.findViewById<View>(R.id.textHideMarker).performClick()
        assertFalse(isShowMarker())
        assertEquals(View.GONE, a.markerContainer.visibility)
    }

    @Test
    fun lockedMarkerOffersVipAndNoAdUnlocksNothing() {
        val a = launch()
        a.findViewById<View>(R.id.textMark).performClick()
        layout()
        val lockedRow = latestDialog()!!.findViewById<RecyclerView>(R.id.recyclerMarker).children()
            .first { it.findViewById<TextView>(R.id.textMarkerTypeName).text == MarkType.CUSTOMER.typeName }
        // In a fresh launch CUSTOMER is not unlocked, so its row shows the lock overlay.
        assertEquals(View.VISIBLE, lockedRow.findViewById<View>(R.id.frameLock).visibility)

        lockedRow.findViewById<View>(R.id.frameLock).performClick()
        val vip = latestDialog() as OpenVipDialog
        // The ad option with no ad available only shows a toast: nothing is unlocked and the
        // marker stays the default.
        vip.findViewById<View>(R.id.btn_see_ad).performClick()
        idleMain()
        assertEquals("暂无广告,请稍后再试", latestToast())
        assertFalse(getMarkerIsUnLock(MarkType.CUSTOMER))
        assertEquals(MarkType.TIME_ADDRESS_WEATHER, marker(a).getMarkType())

        lockedRow.findViewById<View>(R.id.frameLock).performClick()
        (latestDialog() as OpenVipDialog).findViewById<View>(R.id.btn_open_vip).performClick()
        val login = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        assertEquals(MainActivity.LOGIN_REQUEST_CODE, login.requestCode)
    }

    @Test
    fun locationButtonReturnsAnAddressFormatTheMarkerUses() {
        val a = launchAtTiananmen()
        a.findViewById<View>(R.id.imgLocation).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(LocationActivity::class.java.name, pick.intent.component?.className)
        // The location picker is started for a result with request code 1025.
        assertEquals(1025, pick.requestCode)
        // addressType 0 switches the marker to the short "city place" format.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("addressType", 0))
        assertEquals("北京市 天安门\n", markerText(a, R.id.textAddress))
    }

    @Test
    fun locationResultWithoutAFormatOrNotOkLeavesTheAddressFormat() {
        val a = launchAtTiananmen()
        a.findViewById<View>(R.id.imgLocation).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        // An OK result without addressType and a CANCELED result that carries one both leave the
        // full format in place.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent())
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, Intent().putExtra("addressType", 0))
        assertEquals("北京市北京市东城区东长安街 天安门\n", markerText(a, R.id.textAddress))
    }

    // ---- capture and save ----

    /**
     * What capture() hands the view model with the marker and the company watermark on: a plain green frame stands
     * for gpuImageView.capture(), whose GL render can't run here.
     */
    private fun saveAsCaptured(a: MainActivity): Pair<Bitmap, Bitmap> {
        // A 480 by 640 frame of one green colour, so any pixel the watermarks don't cover can be
        // recognised by isSource.
        val source = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 160, 40)) }
        // The current marker rendered to a bitmap, whose height locates the panel's top edge in
        // the photo.
        val mark = marker(a).screenshot()
        val office = BitmapFactory.decodeResource(a.resources, R.mipmap.ic_common_office_marker)
        // Calls the view model's save directly with the current marker type, skipping the GL step
        // that capture() would take.
        a.viewModel.saveWaterPicture(a.currentMarkerType, source, mark, office)
        return mark to office
    }

    private fun savedPicture(a: MainActivity): String {
        // The save runs asynchronously; it is finished once SavePictureActivity has been started
        // with the file path in its imagePath extra.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SavePictureActivity::class.java.name, next.component?.className)
        return next.getStringExtra("imagePath")!!
    }

    private fun decode(path: String) = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /**
     * Allows up to 7 per channel around (40, 160, 40), so small colour shifts from encoding the
     * saved file still count as source.
     */
    private fun isSource(pixel: Int) = abs(Color.red(pixel) - 40) < 8 && abs(Color.green(pixel) - 160) < 8 && abs(Color.blue(pixel) - 40) < 8

    @Test
    fun captureDrawsTheMarkerAndOfficeMarkAtTheBottomCornersAndSavesToTheGallery() {
        val a = launch()
        layout()
        val (mark, office) = saveAsCaptured(a)
        val path = savedPicture(a)
        assertTrue(path.startsWith(android.os.Environment.getExternalStoragePublicDirectory("Pictures").path))
        val photo = decode(path)
        // 16 dp converted to pixels; if the density is 1, pad is 16, and (20, 620) falls inside
        // the bottom-left marker panel.
        val pad = (16 * a.resources.displayMetrics.density).toInt()
        // marker panel (translucent black) at the bottom left, office mark (blue) at the bottom right
        assertFalse(isSource(photo.getPixel(pad + 4, 640 - pad - 4)))
        // Four pixels above the marker panel's top edge, the source frame shows again.
        assertTrue(isSource(photo.getPixel(pad + 4, 640 - pad - mark.height - 4)))
        val blue = photo.getPixel(480 - pad - office.width / 2, 640 - pad - office.height / 2)
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60)
        // Four pixels to the right of the office mark's padded edge lies outside the mark, so the
        // source shows there.
        assertTrue(isSource(photo.getPixel(480 - pad + 4, 640 - pad - 4)))
        assertTrue(isSource(photo.getPixel(240, 320)))
        // With the no-watermark option off, the folder holds only the watermarked photo and no
        // plain copy.
        assertEquals(1, File(path).parentFile!!.list()!!.size)
    }

    @Test
    fun saveWithoutWatermarkKeepsAPlainCopyAndRelocksAnAdUnlockedMarker() {
        // This option makes the save also write a copy with no watermark.
        changeSaveNoWaterPic(true)
        saveUnLockMarker(MarkType.CUSTOMER, true)
        val a = launch()
        // Applying CUSTOMER directly makes it the current marker, so the save can relock it.
        a.setMarkView(MarkType.CUSTOMER) // as the ad's reward does
        layout()
        saveAsCaptured(a)
        val path = savedPicture(a)
        // The plain copy sits in the same folder under the photo's name prefixed with "source_".
        val plain = File(File(path).parentFile, "source_" + File(path).name)
        assertTrue(plain.exists())
        // Where the watermarked photo has its marker panel, the plain copy still shows the source
        // frame.
        assertTrue(isSource(decode(plain.path).getPixel(20, 620)))
        assertFalse(getMarkerIsUnLock(MarkType.CUSTOMER))
    }

    @Test
    fun shutterSoundsOnlyWhenOnAndCaptureNeedsCameraAndStoragePermission() {
        changeOpenTakePhotoVoice(true)
        val a = launch(CAMERA)
        val shutter = a.findViewById<ImageView>(R.id.imgCapture)
        // With only the camera permission, a click neither reaches the GL capture nor plays the
        // shutter.
        assertFalse(reachesGlCapture { shutter.performClick() })
        assertFalse(shutterPlayed(a))

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        assertTrue(reachesGlCapture { shutter.performClick() })
        assertTrue(shutterPlayed(a))

        // Forgets the recorded plays, so the next check sees only the third click.
        shadowOf(ReflectionHelpers.getField<SoundPool>(a, "soundPool")).clearPlayed()
        changeOpenTakePhotoVoice(false)
        assertTrue(reachesGlCapture { shutter.performClick() })
        assertFalse(shutterPlayed(a))
    }
}
