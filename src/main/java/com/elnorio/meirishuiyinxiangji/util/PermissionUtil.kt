/*
 * Opens the system settings details page for this app, where the user can grant denied
 * permissions.
 */
package com.elnorio.meirishuiyinxiangji.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

fun Activity.gotoPermissionSetting() {
    // The package: URI with this app's own package name selects which app's page opens.
    startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:$packageName")))
}
