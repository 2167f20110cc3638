/*
 * Small helpers over ConfigSingleton: an SDK check, and logging where info lines appear only in
 * debug builds but errors always do. Also toasts on the application context, and typed preference
 * writes.
 */
package com.sybeza.util

import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.sybeza.ConfigSingleton

fun isSdkAfterAndroidR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

fun logInfo(tag: String, msg: String) {
    if (ConfigSingleton.isDebug) Log.i(tag, msg)
}

fun logError(tag: String, msg: String) {
    Log.e(tag, msg)
}

fun showToast(msg: String) {
    Toast.makeText(ConfigSingleton.appContext, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Stores Int, Boolean and String values with their own type, so readers use getInt / getBoolean / getString.
 */
fun putShareValue(fileName: String, key: String, value: Any) {
    val editor = ConfigSingleton.appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
    // Any other type goes in as text, so a Long 5 is stored as "5" and must be read with
    // getString.
    when (value) {
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        else -> editor.putString(key, value.toString())
    }
    editor.apply()
}
