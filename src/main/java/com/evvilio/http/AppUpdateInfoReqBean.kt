package com.evvilio.http

import com.evvilio.ElnorioConfig
import com.evvilio.getAndroidId
import com.evvilio.getBrand
import com.evvilio.getDeviceModel

/**
 * 检查app更新请求
 */
data class AppUpdateInfoReqBean(
    // 应用名
    val appName: String = ElnorioConfig.appServerName,
    // 版本号
    val version: String = ElnorioConfig.versionName,
    // 设备唯一标识
    val uuid: String = getAndroidId(),
    // 品牌
    val brand: String = getBrand(),
    // 设备型号
    val deviceModel: String = getDeviceModel(),
    // 系统型号(ios,android)
    val deviceType: String = "ANDROID",
    // 渠道
    val channel: String = ElnorioConfig.channel,
)
