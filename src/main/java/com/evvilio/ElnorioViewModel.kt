/*
 * Connects screens to ElnorioModel for sign-in, account, feedback, avatar, payment and splash-ad
 * checks, and publishes each result through its own LiveData. Every public method passes its
 * requests to wrapExecute together with the shared network-failure and error callbacks, so
 * failures reach netWorkErrorLiveData or errorMsgLiveData rather than the flow's own LiveData.
 * Flows that change the account fetch the account info again and store it with
 * saveLoginAccountInfo before reporting success. The orderId field carries state from pay to
 * queryPayResult, so pay must run first.
 */
package com.evvilio

import androidx.lifecycle.MutableLiveData
import com.evvilio.http.AppUpdateInfoResBean
import com.evvilio.http.CancelAccountReqBean
import com.evvilio.http.CancelAccountResBean
import com.evvilio.http.FeedbackReqBean
import com.evvilio.http.PayChannelResBean
import com.evvilio.http.ProductInfo
import com.evvilio.http.QuitLoginReqBean
import com.evvilio.http.SendPhoneVerifyCodeReqBean
import com.evvilio.http.UpdateUserInfoReqBean
import com.evvilio.http.UserAccountInfoReqBean
import com.evvilio.http.UserAccountInfoResBean
import com.evvilio.http.UserLoginReqBean
import com.evvilio.http.WechatPayInfo
import com.sybeza.base.AbsViewModel
import com.sybeza.util.HttpException
import com.sybeza.util.logError

class ElnorioViewModel : AbsViewModel() {

    companion object {
        private const val TAG = "ElnorioViewModel"
    }

    /**
     * Created on first use, so a ViewModel whose methods are never called does not build a model.
     */
    private val elnorioModel by lazy {
        ElnorioModel()
    }

    val cancelAccountLiveData = MutableLiveData<CancelAccountResBean>()
    val sendVerifyCodeLiveData = MutableLiveData<Boolean>()
    val loginLiveData = MutableLiveData<Boolean>()
    val loginAccountInfoLiveData = MutableLiveData<UserAccountInfoResBean>()
    val sendFeedbackLiveData = MutableLiveData<Boolean>()
    val updateUserInfoLiveData = MutableLiveData<Boolean>()
    val quitLoginLiveData = MutableLiveData<Boolean>()
    val errorMsgLiveData = MutableLiveData<String>()
    val netWorkErrorLiveData = MutableLiveData<Boolean>()

    val payChannelListLiveData = MutableLiveData<List<PayChannelResBean>>()
    val payProductInfoLiveData = MutableLiveData<List<ProductInfo>>()
    val wechatPayInfoLiveData = MutableLiveData<WechatPayInfo>()
    val payResultLiveData = MutableLiveData<Boolean>()
    val needShowAdLiveData = MutableLiveData<Boolean>()

    /**
     * Written only by pay and read by queryPayResult; it keeps the most recent order, so a second
     * pay call replaces the order that queryPayResult checks.
     */
    private var orderId = ""

    /**
     * For an HttpException with code 500 and message "x", observers get "500 : x"; for any other
     * exception they get its localized message as it stands.
     */
    private val errorFun: ((Exception) -> Unit) = {
        if (it is HttpException) {
            errorMsgLiveData.value = "${it.code} : ${it.message}"
            logError(TAG, "网络请求异常:\n ${it.code}:${it.message}")
        } else {
            errorMsgLiveData.value = it.localizedMessage
            logError(TAG, "执行操作发生异常:\n ${it.message}")
        }
    }

    /**
     * Reports only that a network failure happened, with no detail, unlike errorFun.
     */
    private val netWorkErrorFun:(() -> Unit) = {
        netWorkErrorLiveData.value = true
    }

    /**
     * 发送短信验证码
     */
    fun sendSmsVerifyCode(phone: String) {
        // The success flag is posted only after sendVerifyCode returns; if it throws, the rest of
        // the block is skipped and no flag is posted.
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val sendPhoneVerifyCodeReqBean = SendPhoneVerifyCodeReqBean(phone = phone)
            elnorioModel.sendVerifyCode(sendPhoneVerifyCodeReqBean)
            sendVerifyCodeLiveData.postValue(true)
        }
    }

    /**
     * 用户登录
     */
    fun userLogin(phone: String, verifyCode: String) {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val userLoginReqBean = UserLoginReqBean(mobileNo = phone, verifyCode = verifyCode)
            val userLoginResBean = elnorioModel.userLogin(userLoginReqBean)
            // The account id and token are stored before the account-info request, and
            // loginLiveData reports success only after all three values are saved.
            saveLoginAccountId(userLoginResBean.accountId)
            saveToken(userLoginResBean.token)
            val userAccountInfoReqBean = UserAccountInfoReqBean()
            val accountInfo = elnorioModel.getAccountInfo(userAccountInfoReqBean)
            saveLoginAccountInfo(accountInfo)
            loginLiveData.postValue(true)
        }

    }

    /**
     * 获取用户登录信息
     */
    fun getAccountInfo() {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val userAccountInfoReqBean = UserAccountInfoReqBean()
            val accountInfo = elnorioModel.getAccountInfo(userAccountInfoReqBean)
            saveLoginAccountInfo(accountInfo)
            loginAccountInfoLiveData.postValue(accountInfo)
        }
    }

    /**
     * 退出登录
     */
    fun quitLogin() {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val quitLoginReqBean = QuitLoginReqBean()
            // clearLoginStatus runs only after the server call returns, so a failed logout leaves
            // the local login state in place.
            elnorioModel.quitLogin(quitLoginReqBean)
            clearLoginStatus()
            quitLoginLiveData.value = true
        }
    }

    /**
     * 注销账号
     */
    fun cancelAccount() {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val cancelAccountReqBean = CancelAccountReqBean()
            val cancelAccountBean = elnorioModel.cancelAccount(cancelAccountReqBean)
            // setCancelAccount runs before the result is posted, so the local flag is already set
            // when observers receive the response.
            setCancelAccount()
            cancelAccountLiveData.postValue(cancelAccountBean)
        }
    }

    /**
     * 更新昵称
     */
    fun updateNickName(nickName: String) {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            // Sends the stored head image with the new nickname, so the avatar does not change
            // while the name is updated.
            val updateUserInfoReqBean = UpdateUserInfoReqBean(headImg = loginAccountInfo.headImg, nickName)
            elnorioModel.updateUserInfo(updateUserInfoReqBean)

            // Fetches the account again so the cached account info matches the server before the
            // update is reported.
            val userAccountInfoReqBean = UserAccountInfoReqBean()
            val accountInfo = elnorioModel.getAccountInfo(userAccountInfoReqBean)
            saveLoginAccountInfo(accountInfo)

            updateUserInfoLiveData.value = true
        }
    }

    /**
     * 意见反馈
     */
    fun sendFeedback(content: String, type: String) {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val feedbackReqBean = FeedbackReqBean(suggestion = content, suggestionType = type)
            elnorioModel.sendFeedBack(feedbackReqBean)
            sendFeedbackLiveData.postValue(true)
        }
    }

    /**
     * 上传图片
     */
    fun uploadFile(filePath: String, folderType: String, appName: String) {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val headImg = elnorioModel.uploadHeadImage(filePath, folderType, appName)
            // Mirrors updateNickName: the uploaded image path replaces the avatar, and the stored
            // nickname is sent back unchanged.
            val updateUserInfoReqBean = UpdateUserInfoReqBean(headImg=headImg, nickName=loginAccountInfo.nickname)
            elnorioModel.updateUserInfo(updateUserInfoReqBean)

            val userAccountInfoReqBean = UserAccountInfoReqBean()
            val accountInfo = elnorioModel.getAccountInfo(userAccountInfoReqBean)
            saveLoginAccountInfo(accountInfo)

            updateUserInfoLiveData.value = true
        }
    }

    /**
     * 获取支付渠道
     */
    fun getPayChannelList() {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val payChannelList = elnorioModel.getPayChannelList()
            payChannelListLiveData.postValue(payChannelList)
        }
    }

    /**
     * 获取支付商品信息
     */
    fun getProductInfo() {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            val payProductInfoList = elnorioModel.getPayProductInfo()
            payProductInfoLiveData.postValue(payProductInfoList)
        }
    }

    /**
     * 创建支付订单
     */
    fun pay(payType: String, productId: String) {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            // Stores the new order id before getOrderPayInfo is called, so queryPayResult can
            // check this order even if getOrderPayInfo fails.
            orderId = elnorioModel.createOrder(productId)
            val wechatPayInfo = elnorioModel.getOrderPayInfo(orderId, payType)
            wechatPayInfoLiveData.postValue(wechatPayInfo)
        }
    }

    /**
     * 获取充值账户信息
     */
    fun queryPayResult() {
        wrapExecute(false, netWorkErrorFun, errorFun) {
            // Its return value is ignored; reaching the next line without an exception is what
            // counts as a paid order, and the account is then reloaded to pick up the purchase.
            elnorioModel.queryPayResult(orderId)
            val userAccountInfoReqBean = UserAccountInfoReqBean()
            val accountInfo = elnorioModel.getAccountInfo(userAccountInfoReqBean)
            saveLoginAccountInfo(accountInfo)
            payResultLiveData.postValue(true)
        }
    }

    fun checkNeedShowSplashAd(){
        // Both failure callbacks post false, so observers always get an answer and the ad is
        // hidden when the check cannot finish.
        wrapExecute(false, {
            needShowAdLiveData.postValue(false)
        }, {
            needShowAdLiveData.postValue(false)
        }) {
            val appUpdateInfoResBean = elnorioModel.getAppUpdateInfo()
            // Posts true only when the local version equals the server version. For example, local
            // "1.2.0" against server "1.2.0" gives true, and against "1.3.0" gives false.
            needShowAdLiveData.postValue(ElnorioConfig.versionName == appUpdateInfoResBean.versionInfoVo.version)
        }
    }
}
