/*
 * Shorthands for starting an activity by class: plainly, for a result, or with a Bundle of extras.
 */
package com.sybeza.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

inline fun <reified T : Activity> Context.launchActivity() = launchActivity(this, T::class.java)

fun launchActivity(context: Context, clazz: Class<out Activity>) {
    context.startActivity(Intent(context, clazz))
}

inline fun <reified T : Activity> Activity.launchActivityForResult(requestCode: Int) =
    launchActivityForResult(T::class.java, requestCode)

fun Activity.launchActivityForResult(clazz: Class<out Activity>, requestCode: Int) {
    startActivityForResult(Intent(this, clazz), requestCode)
}

/**
 * The extension above compiles to the same static signature (Activity, Class, int), so this one
 * needs another JVM name.
 */
@JvmName("launchActivityForResultOf")
fun launchActivityForResult(activity: Activity, clazz: Class<out Activity>, requestCode: Int) =
    activity.launchActivityForResult(clazz, requestCode)

fun Context.launchActivityWithData(bundle: Bundle, clazz: Class<out Activity>) {
    val intent = Intent(this, clazz).putExtras(bundle)
    // A non-Activity context has no task of its own, and Android refuses to start an activity from
    // it without this flag.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
