/*
 * Sets up process-wide configuration when the application starts: ConfigSingleton with the app
 * context and debug flag first, then ElnorioConfig with this app's id, version name, channel,
 * display name and backend address, and LocationHelper last.
 */
package com.elnorio.meirishuiyinxiangji

import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.evvilio.ElnorioBaseApplication
import com.evvilio.ElnorioConfig
import com.sybeza.ConfigSingleton

class App : ElnorioBaseApplication() {

    override fun onCreate() {
        super.onCreate()
        ConfigSingleton.init(this, BuildConfig.DEBUG)
        // The backend's address is a setting: the system property elnorio.baseUrl, else the base_url resource.
        val baseUrl = System.getProperty("elnorio.baseUrl") ?: getString(R.string.base_url)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        ElnorioConfig.init("meirishuiyinxiangji", versionName, "official", getString(R.string.app_name), baseUrl)
        LocationHelper.init()
    }
}
