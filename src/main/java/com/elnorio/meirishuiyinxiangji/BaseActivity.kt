/*
 * Gives its screens a light status bar and a fixed portrait orientation through AbsActivity's
 * setStatusBar hook, which runs right after the content view is set.
 */
package com.elnorio.meirishuiyinxiangji

import android.content.pm.ActivityInfo
import com.jaeger.library.StatusBarUtil
import com.sybeza.base.AbsActivity
import com.sybeza.base.AbsViewModel

/**
 * The app's own screens: light status bar, portrait.
 */
abstract class BaseActivity<T : AbsViewModel> : AbsActivity<T>() {

    override fun setStatusBar() {
        StatusBarUtil.setLightMode(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
