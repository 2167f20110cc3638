package com.elnorio.meirishuiyinxiangji

import android.app.Dialog
import android.os.Looper
import com.evvilio.stub.BackendStub
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The backend stand-in on this machine, and the base-URL setting pointed at it before the app starts. Each Robolectric
 * sandbox has its own stand-in, so every access points the (JVM-wide) setting at this sandbox's one again.
 */
object TestBackend {
    private val stub: BackendStub by lazy { BackendStub("1.0.0").also { it.start() } }

    val server: BackendStub
        get() = stub.also { System.setProperty("elnorio.baseUrl", it.baseUrl()) }
}

/** Runs the main looper until [done] holds, letting IO threads finish their part (at most [seconds]). */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met within $seconds s")
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** Waits out the last seconds of a minute, so that a test comparing clock texts can't see the minute change. */
fun awayFromMinuteEnd() {
    while (java.time.LocalTime.now().second >= 50) Thread.sleep(200)
}
