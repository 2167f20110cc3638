/*
 * Backend endpoint addresses, each a getter that rebuilds the string from ElnorioConfig.baseUrl on
 * every read instead of fixing it when the file's properties are first initialised.
 */
package com.evvilio.http

import com.evvilio.ElnorioConfig
import java.net.URLEncoder

/**
 * Each path is appended with its own leading slash, so a baseUrl ending in a slash yields "//" in
 * every address.
 */
val sendVerifyCodeUrl get() = "${ElnorioConfig.baseUrl}/account/sendVerifyCode"
val userLoginUrl get() = "${ElnorioConfig.baseUrl}/account/login"
val userAccountInfoUrl get() = "${ElnorioConfig.baseUrl}/account/info"
val cancelAccountUrl get() = "${ElnorioConfig.baseUrl}/account/cancel"
val userLogoutUrl get() = "${ElnorioConfig.baseUrl}/account/logout"
val editAccountInfoUrl get() = "${ElnorioConfig.baseUrl}/account/edit"
val getNewAccountIdUrl get() = "${ElnorioConfig.baseUrl}/account/newAccountId"
val addFeedbackUrl get() = "${ElnorioConfig.baseUrl}/feedback/add"
val payChannelListUrl get() = "${ElnorioConfig.baseUrl}/pay/channelList"
val payProductInfoUrl get() = "${ElnorioConfig.baseUrl}/pay/productList"
val createOrderUrl get() = "${ElnorioConfig.baseUrl}/pay/createOrder"
val orderPayInfoUrl get() = "${ElnorioConfig.baseUrl}/pay/orderPayInfo"
val paayResultUrl get() = "${ElnorioConfig.baseUrl}/pay/payResult"
val appUpdateInfoUrl get() = "${ElnorioConfig.baseUrl}/app/updateInfo"

/**
 * 上传文件地址, 文件夹类型和应用名作为查询参数
 */
fun getUploadFileUrl(folderType: String, appName: String): String =
    "${ElnorioConfig.baseUrl}/file/upload?folderType=${URLEncoder.encode(folderType, "UTF-8")}" +
            "&appName=${URLEncoder.encode(appName, "UTF-8")}"
