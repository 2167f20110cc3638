package com.elnorio.meirishuiyinxiangji

import android.view.View
import com.elnorio.meirishuiyinxiangji.main.MainActivity
import com.elnorio.meirishuiyinxiangji.ui.SplashActivity
import com.evvilio.activity.WebViewActivity
import com.evvilio.isFirstOpen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.server
        }
    }

    @Test
    fun firstLaunchAgreeGoesOnToPermissionExplainerThenMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val consent = latestDialog()!!
        assertTrue(consent.isShowing)
        consent.onBackPressed()
        assertTrue("back can't dismiss the consent", consent.isShowing)

        consent.findViewById<View>(R.id.btnVerticalConfirmDialogConfirm).performClick()
        assertFalse(isFirstOpen())
        val explainer = latestDialog()!!
        assertTrue(explainer !== consent && explainer.isShowing)
        explainer.findViewById<View>(R.id.text_cancel).performClick()
        waitUntil { shadowOf(splash).nextStartedActivity?.component?.className == MainActivity::class.java.name || splash.isFinishing }
        assertTrue(splash.isFinishing)
    }
}
