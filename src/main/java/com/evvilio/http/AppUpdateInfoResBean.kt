package com.evvilio.http

/**
 * 检查app更新响应
 */
data class AppUpdateInfoResBean(val versionInfoVo: VersionInfo)
