/*
 * Application base class whose onCreate only delegates to the platform Application.
 */
package com.evvilio

import android.app.Application

open class ElnorioBaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
    }

}
