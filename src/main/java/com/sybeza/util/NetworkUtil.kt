/*
 * Reports whether the device has a usable network by asking ConnectivityManager, choosing the API
 * by SDK level.
 */
package com.sybeza.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.sybeza.ConfigSingleton

fun isNetworkConnect() : Boolean {
    val connectivityManager = ConfigSingleton.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // On API 23 and above, the active network counts only if it runs over Wi-Fi, cellular or
        // Ethernet. Null capabilities yield false.
        if (capabilities != null) {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            false
        }
    } else {
        @Suppress("DEPRECATION")
        val networkInfo = connectivityManager.activeNetworkInfo
        // Below API 23, the network info only needs to exist and report itself available.
        networkInfo != null && networkInfo.isAvailable
    }
}
