/*
 * Request and response bodies for the backend's JSON API, converted by Gson with property names as
 * JSON keys unless @SerializedName says otherwise. Request beans that act for the user take their
 * accountId and token defaults from ElnorioAccount when the bean is constructed. So a bean built
 * before login sends empty strings, and one built after a new login carries the new values.
 * Response beans give every field a default, which also gives Kotlin a no-argument constructor, so
 * Gson leaves a missing field at its default.
 */
package com.evvilio.http

import com.evvilio.getLoginAccountId
import com.evvilio.getToken
import com.google.gson.annotations.SerializedName

/**
 * 服务端统一响应, code 为 "200" 表示成功
 */
data class HttpResponse<T>(val code: String, val msg: String, val data: T?)

/**
 * 发送验证码请求
 */
data class SendPhoneVerifyCodeReqBean(val phone: String)

/**
 * 登录请求
 */
data class UserLoginReqBean(val mobileNo: String, val verifyCode: String)

/**
 * 登录响应
 */
data class UserLoginResBean(val accountId: String = "", val token: String = "")

/**
 * 以下请求默认带上构造时已保存的账户id和token
 */
data class UserAccountInfoReqBean(
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

/**
 * 账户信息; vipType: "0" 非会员, "1" 限时会员(到 vipExpireTime 为止), "2" 永久会员
 */
data class UserAccountInfoResBean(
    val accountId: String = "",
    val nickname: String = "",
    val headImg: String = "",
    val mobile: String = "",
    val vipType: String = "0",
    // 格式 yyyy-MM-dd HH:mm:ss
    val vipExpireTime: String = "",
)

data class CancelAccountReqBean(
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

data class CancelAccountResBean(val mobile: String = "", val applyTime: String = "", val finishTime: String = "")

data class QuitLoginReqBean(
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

/**
 * The key here is nickName, while the account info answer uses nickname.
 */
data class UpdateUserInfoReqBean(
    val headImg: String,
    val nickName: String,
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

/**
 * The tests expect the function-problem option to arrive as type "2", its
 * HelpAndFeedbackOption.optionType.
 */
data class FeedbackReqBean(
    val suggestion: String,
    val suggestionType: String,
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

/**
 * 用手机号和token换取新的账户id
 */
data class GetAccountIdReqBean(val mobile: String, val token: String)

data class PayChannelReqBean(
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

/**
 * 支付渠道, type "1" 为微信支付
 */
data class PayChannelResBean(val type: String = "")

data class PayProdcutReqBean(
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

data class ProductInfo(val productId: String = "", val price: Double = 0.0)

data class CreateOrderReqBean(
    val productId: String,
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

data class PayOrderInfoReqBean(
    val orderId: String,
    val payChannel: String,
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

/**
 * payInfo 为 WechatPayInfo 的 JSON 字符串
 */
data class WechatPayOrder(val payInfo: String = "")

/**
 * package is a Kotlin keyword, so the property has another name and the annotation keeps the JSON
 * key.
 */
data class WechatPayInfo(
    val appID: String = "",
    val partnerid: String = "",
    val prepayid: String = "",
    @SerializedName("package")
    val packageValue: String = "",
    val noncestr: String = "",
    val timestamp: String = "",
    val sign: String = "",
)

data class PayResultReqBean(
    val orderId: String,
    val accountId: String = getLoginAccountId(),
    val token: String = getToken(),
)

data class VersionInfo(val version: String = "")
