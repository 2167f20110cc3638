package com.elnorio.meirishuiyinxiangji

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.io.File

/**
 * The README's start command, not a test: plays the launcher's part under Robolectric and no more. It starts the
 * backend stand-in on this machine and points the base-URL setting at it, gives the device what a phone has (a camera,
 * a location fix, a network), launches the manifest's launcher activity, taps through the consent and permission
 * dialogs as a user would, and saves a PNG of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.server
        }
    }

    private val screens = File("target/screens").also { it.mkdirs() }

    private fun save(name: String, view: View) {
        idleMain()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }

    private fun save(name: String, activity: Activity) = save(name, activity.window.decorView)

    private fun save(name: String, dialog: Dialog) = save(name, dialog.window!!.decorView)

    private fun tap(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).performClick()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The device: OpenGL ES 2, a back camera, a location fix near Tiananmen, and the default network.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9087; longitude = 116.3975; altitude = 44.0; time = System.currentTimeMillis()
        })

        // The launcher's part: start the manifest's MAIN/LAUNCHER activity.
        val launcherIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launcherIntent.component!!.className).asSubclass(Activity::class.java), launcherIntent).setup().get()
        save("1_splash", splash)

        // The user agrees to the terms, then allows the permissions.
        latestDialog()?.let { save("2_consent", it); tap(it, R.id.btnVerticalConfirmDialogConfirm) }
        latestDialog()?.takeIf { it.isShowing }?.let { save("3_permission_explainer", it); tap(it, R.id.text_confirm) }
        val request = shadowOf(splash).lastRequestedPermission
        if (request != null) {
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        }

        // The app's own splash check decides, then it opens the main screen.
        var next: Intent? = null
        waitUntil(15) { shadowOf(splash).nextStartedActivity?.takeIf { it.component != null }?.also { next = it } != null }
        save("4_splash_check", splash)
        val main = Robolectric.buildActivity(Class.forName(next!!.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        idleMain()
        save("5_main", main)
    }
}
