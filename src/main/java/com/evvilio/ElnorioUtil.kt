/*
 * Top-level helpers for device identity and phone-number format checks.
 */
package com.evvilio

import android.os.Build
import android.text.TextUtils

import java.util.UUID

/**
 * 随机生成的UUID作为标识
 */
fun getAndroidId(): String {
    // Each call produces a new random UUID, so two calls return different values.
    return UUID.randomUUID().toString()
}

/**
 * 生产厂商
 */
fun getBrand(): String {
    return Build.BRAND
}

/**
 * 获取设备型号
 */
fun getDeviceModel(): String {
    return Build.MODEL
}

/**
 * 手机号验证
 * @param phone
 * @return 验证通过返回true
 */
fun checkPhone(phone: String): Boolean {
    if (TextUtils.isEmpty(phone)) {
        return false
    }
    // Requires a full match of 11 digits: 1, then one of 3, 4, 5, 7 or 8, then nine more. So
    // 13812345678 passes, while 16812345678 or a +86 prefix fails.
    val regex = "[1][34578]\\d{9}"
    return phone.matches(Regex(regex))
}
