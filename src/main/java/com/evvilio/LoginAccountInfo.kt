package com.evvilio

import com.evvilio.http.UserAccountInfoResBean

/**
 * Property form of getLoginAccountInfo(); it lives in its own file because both compile to the
 * same JVM method name.
 */
val loginAccountInfo: UserAccountInfoResBean
    get() = getLoginAccountInfo()
