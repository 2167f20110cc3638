/*
 * Wraps the account, feedback, payment and app-update endpoints, one method each. Each method
 * serializes a request bean with a fresh Gson, posts it as JSON to that endpoint's URL, usually
 * logs the raw reply, and unwraps the server envelope through parseServerResult. The parse helper
 * depends on the shape of the reply: parseHttpResponse for scalar data,
 * parseHttpResponseFromJsonObj with a class for one object, and parseHttpResponseFromJsonArray for
 * lists. Most calls run inside AbsModel's launch, whose block value becomes the method's return
 * value when the function has an expression body. getAccountId alone calls straight through
 * without launch, and the class holds no fields besides TAG.
 */
package com.evvilio

import com.evvilio.http.AppUpdateInfoReqBean
import com.evvilio.http.AppUpdateInfoResBean
import com.evvilio.http.CancelAccountReqBean
import com.evvilio.http.CancelAccountResBean
import com.evvilio.http.CreateOrderReqBean
import com.evvilio.http.FeedbackReqBean
import com.evvilio.http.GetAccountIdReqBean
import com.evvilio.http.PayChannelReqBean
import com.evvilio.http.PayChannelResBean
import com.evvilio.http.PayOrderInfoReqBean
import com.evvilio.http.PayProdcutReqBean
import com.evvilio.http.PayResultReqBean
import com.evvilio.http.ProductInfo
import com.evvilio.http.QuitLoginReqBean
import com.evvilio.http.SendPhoneVerifyCodeReqBean
import com.evvilio.http.UpdateUserInfoReqBean
import com.evvilio.http.UserAccountInfoReqBean
import com.evvilio.http.UserAccountInfoResBean
import com.evvilio.http.UserLoginReqBean
import com.evvilio.http.UserLoginResBean
import com.evvilio.http.WechatPayInfo
import com.evvilio.http.WechatPayOrder
import com.evvilio.http.addFeedbackUrl
import com.evvilio.http.appUpdateInfoUrl
import com.evvilio.http.cancelAccountUrl
import com.evvilio.http.createOrderUrl
import com.evvilio.http.editAccountInfoUrl
import com.evvilio.http.getUploadFileUrl
import com.evvilio.http.getNewAccountIdUrl
import com.evvilio.http.orderPayInfoUrl
import com.evvilio.http.payChannelListUrl
import com.evvilio.http.payProductInfoUrl
import com.evvilio.http.paayResultUrl
import com.evvilio.http.parseHttpResponse
import com.evvilio.http.parseHttpResponseFromJsonArray
import com.evvilio.http.parseHttpResponseFromJsonObj
import com.evvilio.http.parseServerResult
import com.evvilio.http.sendVerifyCodeUrl
import com.evvilio.http.userAccountInfoUrl
import com.evvilio.http.userLoginUrl
import com.evvilio.http.userLogoutUrl
import com.sybeza.base.AbsModel
import com.sybeza.util.logInfo
import com.sybeza.util.sendPostJsonRequest
import com.sybeza.util.uploadFile
import com.google.gson.Gson
import java.io.File

class ElnorioModel : AbsModel() {

    companion object {
        /**
         * Log tag passed to every logInfo call in this class.
         */
        private const val TAG = "ElnorioModel"
    }

    /**
     * The block body wraps launch without returning it, so the Boolean parsed from the reply stays
     * inside the block and the caller receives Unit. sendFeedBack, quitLogin, updateUserInfo and
     * queryPayResult use the same shape.
     */
    suspend fun sendVerifyCode(sendPhoneVerifyCodeReqBean: SendPhoneVerifyCodeReqBean){
        launch {
            val reqJson = Gson().toJson(sendPhoneVerifyCodeReqBean)
            val resultStr = sendPostJsonRequest(sendVerifyCodeUrl, reqJson)
            logInfo(TAG, "发送验证码请求返回结果:\n $resultStr")
            parseServerResult<Boolean>(parseHttpResponse(resultStr))
        }
    }

    /**
     * The expression body makes the UserLoginResBean, unwrapped from the JSON object reply, the
     * method's return value.
     */
    suspend fun userLogin(userLoginReqBean: UserLoginReqBean) = launch {
        val reqJson = Gson().toJson(userLoginReqBean)
        val resultStr = sendPostJsonRequest(userLoginUrl, reqJson)
        logInfo(TAG, "用户登录请求结果:\n $resultStr")
        parseServerResult<UserLoginResBean>(
            parseHttpResponseFromJsonObj(resultStr, UserLoginResBean::class.java)
        )
    }

    /**
     * Same object-reply handling as userLogin, with UserAccountInfoResBean as the target class.
     */
    suspend fun getAccountInfo(userAccountInfoReqBean: UserAccountInfoReqBean) = launch {
        val reqJson = Gson().toJson(userAccountInfoReqBean)
        val resultStr = sendPostJsonRequest(userAccountInfoUrl, reqJson)
        logInfo(TAG, "获取账户信息请求结果:\n $resultStr")
        parseServerResult<UserAccountInfoResBean>(
            parseHttpResponseFromJsonObj(resultStr, UserAccountInfoResBean::class.java)
        )
    }

    /**
     * The unwrapped CancelAccountResBean is handed back to the caller through launch.
     */
    suspend fun cancelAccount(cancelAccountReqBean: CancelAccountReqBean) = launch {
        val reqJson = Gson().toJson(cancelAccountReqBean)
        val resultStr = sendPostJsonRequest(cancelAccountUrl, reqJson)
        logInfo(TAG, "注销账号请求结果:\n $resultStr")
        parseServerResult<CancelAccountResBean>(
            parseHttpResponseFromJsonObj(resultStr, CancelAccountResBean::class.java)
        )
    }

    suspend fun sendFeedBack(feedbackReqBean: FeedbackReqBean) {
        launch {
            val reqJson = Gson().toJson(feedbackReqBean)
            val resultStr = sendPostJsonRequest(addFeedbackUrl, reqJson)
            logInfo(TAG, "发送反馈请求结果:\n $resultStr")
            parseServerResult<Boolean>(parseHttpResponse(resultStr))
        }
    }

    suspend fun quitLogin(quitLoginReqBean: QuitLoginReqBean) {
        launch {
            val reqJson = Gson().toJson(quitLoginReqBean)
            val resultStr = sendPostJsonRequest(userLogoutUrl, reqJson)
            logInfo(TAG, "退出登录请求结果:\n $resultStr")
            parseServerResult<Boolean>(parseHttpResponse(resultStr))
        }
    }

    suspend fun updateUserInfo(updateUserInfoReqBean: UpdateUserInfoReqBean) {
        launch {
            val reqJson = Gson().toJson(updateUserInfoReqBean)
            val resultStr = sendPostJsonRequest(editAccountInfoUrl, reqJson)
            logInfo(TAG, "更新用户信息请求结果:\n $resultStr")
            parseServerResult<Boolean>(parseHttpResponse(resultStr))
        }
    }

    /**
     * Builds the upload URL from folderType and appName, sends the file at filePath under the
     * multipart part name multipartFile, and yields the String data unwrapped from the reply.
     */
    suspend fun uploadHeadImage(filePath: String, folderType: String, appName: String) = launch {
        val uploadUrl = getUploadFileUrl(folderType, appName)
        val resultStr = uploadFile(uploadUrl, File(filePath), "multipartFile")
        logInfo(TAG, "上传头像结果:$resultStr")
        parseServerResult<String>(parseHttpResponse(resultStr))
    }

    /**
     * This function is neither suspend nor wrapped in launch, so the post runs synchronously on
     * the calling thread. It sends the logged-in mobile together with getToken() and returns the
     * String unwrapped from the reply.
     */
    fun getAccountId(): String {
        val getAccountIdReqBean = GetAccountIdReqBean(getLoginAccountInfo().mobile, getToken())
        val reqJson = Gson().toJson(getAccountIdReqBean)
        val resultStr = sendPostJsonRequest(getNewAccountIdUrl, reqJson)
        logInfo(TAG, "获取AccountId请求结果: $resultStr")
        return parseServerResult<String>(parseHttpResponse(resultStr))
    }

    /**
     * The reply is a JSON array, so each element is parsed as PayChannelResBean and the result is
     * typed as a List.
     */
    suspend fun getPayChannelList(): List<PayChannelResBean> = launch {
        val reqJson = Gson().toJson(PayChannelReqBean())
        val resultStr = sendPostJsonRequest(payChannelListUrl, reqJson)
        logInfo(TAG, "获取获取支付方式请求结果: $resultStr")
        parseServerResult<List<PayChannelResBean>>(
            parseHttpResponseFromJsonArray(resultStr, PayChannelResBean::class.java)
        )
    }

    /**
     * Same array handling as getPayChannelList, with ProductInfo elements and a PayProdcutReqBean
     * built with its no-argument constructor.
     */
    suspend fun getPayProductInfo(): List<ProductInfo> = launch {
        val reqJson = Gson().toJson(PayProdcutReqBean())
        val resultStr = sendPostJsonRequest(payProductInfoUrl, reqJson)
        logInfo(TAG, "获取支付价格: $resultStr")
        parseServerResult<List<ProductInfo>>(
            parseHttpResponseFromJsonArray(resultStr, ProductInfo::class.java)
        )
    }

    /**
     * Wraps productId in CreateOrderReqBean and yields the String unwrapped from the reply.
     */
    suspend fun createOrder(productId: String) = launch {
        val reqJson = Gson().toJson(CreateOrderReqBean(productId))
        val resultStr = sendPostJsonRequest(createOrderUrl, reqJson)
        logInfo(TAG, "创建订单信息: $resultStr")
        parseServerResult<String>(parseHttpResponse(resultStr))
    }

    /**
     * payChannel is the channel passed in; the request goes to orderPayInfoUrl.
     */
    suspend fun getOrderPayInfo(orderId: String, payChannel: String) = launch {
        val reqJson = Gson().toJson(PayOrderInfoReqBean(orderId, payChannel))
        val resultStr = sendPostJsonRequest(orderPayInfoUrl, reqJson)
        logInfo(TAG, "订单支付信息: $resultStr")
        val wechatPayOrder = parseServerResult<WechatPayOrder>(
            parseHttpResponseFromJsonObj(resultStr, WechatPayOrder::class.java)
        )
        // Two-stage decode: the envelope's data first becomes a WechatPayOrder, then its payInfo
        // is decoded again by Gson into WechatPayInfo, which is what launch hands back.
        val payInfo = wechatPayOrder.payInfo
        return@launch Gson().fromJson(payInfo, WechatPayInfo::class.java)
    }

    suspend fun queryPayResult(orderId: String) {
        launch {
            val reqJson = Gson().toJson(PayResultReqBean(orderId))
            // Only the request is sent; the reply string is neither logged nor parsed.
            sendPostJsonRequest(paayResultUrl, reqJson)
        }
    }

    /**
     * Unlike the other calls, the reply is not logged before being unwrapped into
     * AppUpdateInfoResBean.
     */
    suspend fun getAppUpdateInfo() = launch {
        val reqJson = Gson().toJson(AppUpdateInfoReqBean())
        val resultStr = sendPostJsonRequest(appUpdateInfoUrl, reqJson)
        parseServerResult<AppUpdateInfoResBean>(
            parseHttpResponseFromJsonObj(resultStr, AppUpdateInfoResBean::class.java)
        )
    }
}
