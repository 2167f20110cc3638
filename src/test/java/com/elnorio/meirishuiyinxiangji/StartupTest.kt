/*
 * Robolectric tests of the splash start flow: first-run consent and its links, the exit prompt,
 * the permission explainer, the permission request with code 1024, and the move to MainActivity by
 * one of two paths chosen by the backend's version answer. Each test builds SplashActivity with
 * launch(), drives the latest dialog, and polls with waitUntil because part of the flow finishes
 * off the main thread. Flags for a later launch are written before launch(), since the splash
 * reads them as it starts.
 */
package com.elnorio.meirishuiyinxiangji

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.main.MainActivity
import com.elnorio.meirishuiyinxiangji.ui.SplashActivity
import com.evvilio.ElnorioConfig
import com.evvilio.activity.WebViewActivity
import com.evvilio.isFirstOpen
import com.evvilio.stub.BackendStub
import com.evvilio.updateIsFirstOpen
import com.elnorio.meirishuiyinxiangji.util.updateShowRequestPermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Reading the property is enough: its getter starts this sandbox's BackendStub once
            // and writes its base URL to elnorio.baseUrl before any launch in this class.
            TestBackend.server
        }
    }

    /**
     * setup() runs create, start and resume, so the first dialog the splash shows is already the
     * latest one when this returns.
     */
    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun startedMain(activity: Activity): Boolean {
        // Each call takes the next recorded start intent off the shadow; none yet gives false,
        // which lets waitUntil poll this.
        val next = shadowOf(activity).nextStartedActivity ?: return false
        return next.component?.className == MainActivity::class.java.name
    }

    @Test
    fun firstLaunchAgreeStoresOpenedAndGoesOnToThePermissionExplainer() {
        val splash = launch()
        val consent = latestDialog()!!
        consent.onBackPressed()
        assertTrue("back can't dismiss the consent", consent.isShowing)

        consent.findViewById<View>(R.id.btnVerticalConfirmDialogConfirm).performClick()
        assertFalse(isFirstOpen())
        val explainer = latestDialog()!!
        // The identity check proves that a new dialog appeared, rather than the consent being left
        // as the latest one.
        assertTrue(explainer !== consent && explainer.isShowing)
        explainer.findViewById<View>(R.id.text_cancel).performClick()
        assertNull("skip asks the system for nothing", shadowOf(splash).lastRequestedPermission)
        waitUntil { startedMain(splash) }
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentLinksOpenTheAgreementAndPrivacyPages() {
        val splash = launch()
        val text = latestDialog()!!.findViewById<TextView>(R.id.dialog_user_agree_privacy_content)
        val spans = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val types = spans.map { span ->
            span.onClick(text)
            // Reading the intent right after each click ties each span to the start it made.
            shadowOf(splash).nextStartedActivity.let {
                assertEquals(WebViewActivity::class.java.name, it.component?.className)
                it.getStringExtra("type")
            }
        }
        // Whole-list equality also pins the count of clickable spans and the order getSpans
        // returns them in.
        assertEquals(listOf("user_agree", "privacy"), types)
    }

    @Test
    fun disagreeAsksToConfirmExitAndCancelShowsTheConsentAgain() {
        launch()
        val consent = latestDialog()!!
        consent.findViewById<View>(R.id.user_agree_and_privacy_un_agree).performClick()
        val exitPrompt = latestDialog()!!
        assertEquals("确认退出当前APP?", exitPrompt.findViewById<TextView>(R.id.textVerticalConfirmDialogContent).text)
        assertFalse(consent.isShowing)
        // On the exit prompt this button returns to the consent; textVerticalConfirmDialogCancel
        // is the one that exits, as the next test uses it.
        exitPrompt.findViewById<View>(R.id.btnVerticalConfirmDialogConfirm).performClick()
        assertTrue(consent.isShowing)
        assertTrue(isFirstOpen())
    }

    @Test
    @Suppress("DEPRECATION")
    fun confirmedExitFinishesEveryActivity() {
        // Built first, so the exit must also finish an earlier, unrelated activity.
        val other = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("type", "privacy")).setup().get()
        val splash = launch()
        latestDialog()!!.findViewById<View>(R.id.user_agree_and_privacy_un_agree).performClick()
        val exitPrompt = latestDialog()!!
        val securityManager = System.getSecurityManager()
        // If the exit path calls System.exit, this manager turns it into a SecurityException that
        // the empty catch swallows, so the test JVM survives; every other permission check passes,
        // and finally restores the saved manager.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) = Unit
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            exitPrompt.findViewById<View>(R.id.textVerticalConfirmDialogCancel).performClick()
        } catch (expected: SecurityException) {
        } finally {
            System.setSecurityManager(securityManager)
        }
        assertTrue(splash.isFinishing && other.isFinishing)
    }

    @Test
    fun allowRequestsThePermissionsWithCode1024AndTheFlowGoesOnWhateverIsGranted() {
        updateIsFirstOpen()
        val splash = launch()
        latestDialog()!!.findViewById<View>(R.id.text_confirm).performClick()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(1024, request.requestCode)
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        // Every permission is answered -1 (PERMISSION_DENIED), and MainActivity must still start.
        splash.onRequestPermissionsResult(1024, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        waitUntil { startedMain(splash) }
    }

    @Test
    fun laterLaunchesSkipTheConsentAndTheExplainer() {
        updateIsFirstOpen()
        updateShowRequestPermissionDialog()
        val splash = launch()
        // With both flags written there is no dialog at all, and the request goes out at once.
        assertNull(latestDialog())
        assertEquals(1024, shadowOf(splash).lastRequestedPermission.requestCode)
    }

    @Test
    fun sameVersionAtTheServerTakesTheAdPathThenMain() {
        updateIsFirstOpen()
        updateShowRequestPermissionDialog()
        // With everything granted there is nothing to request, so the flow goes straight on to the
        // backend check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*allStartupPermissions)
        val splash = launch()
        waitUntil { startedMain(splash) }
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.text_info).visibility)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun anotherVersionOrNoServerGoesToMainAtOnce() {
        updateIsFirstOpen()
        updateShowRequestPermissionDialog()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*allStartupPermissions)
        // One server answers another version; the second is stopped at once, so its URL refuses
        // connections.
        val other = BackendStub("2.0.0").also { it.start() }
        val down = BackendStub("1.0.0").also { it.start(); it.stop() }
        try {
            for (baseUrl in listOf(other.baseUrl(), down.baseUrl())) {
                // Only the base URL changes; the other settings are passed back as they are.
                ElnorioConfig.init(ElnorioConfig.appServerName, ElnorioConfig.versionName, ElnorioConfig.channel, ElnorioConfig.appName, baseUrl)
                val splash = launch()
                waitUntil { startedMain(splash) }
                assertEquals(View.GONE, splash.findViewById<View>(R.id.text_info).visibility)
                assertTrue(splash.isFinishing)
            }
        } finally {
            other.stop()
        }
    }

    private val allStartupPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_APN_SETTINGS, Manifest.permission.CAMERA
    )
}
