/*
 * Holds app-wide settings assigned together through init; reading any property before init runs
 * throws UninitializedPropertyAccessException, and only init can assign them.
 */
package com.evvilio

object ElnorioConfig {

    lateinit var appServerName: String
        private set
    lateinit var versionName: String
        private set
    lateinit var channel: String
        private set
    lateinit var appName: String
        private set
    lateinit var baseUrl: String
        private set

    fun init(appServerName: String, versionName: String, channel: String, appName: String, baseUrl: String) {
        this.appServerName = appServerName
        this.versionName = versionName
        this.channel = channel
        this.appName = appName
        this.baseUrl = baseUrl
    }

}
