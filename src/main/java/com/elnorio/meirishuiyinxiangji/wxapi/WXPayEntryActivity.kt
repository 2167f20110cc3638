/*
 * Receives WeChat payment results and turns them into user feedback. onCreate builds an IWXAPI and
 * hands it the launching intent, which calls back onReq or onResp on this activity. onNewIntent
 * repeats this for intents delivered to an existing instance and relies on api already being set
 * by onCreate.
 */
package com.elnorio.meirishuiyinxiangji.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.elnorio.meirishuiyinxiangji.observer.OpenVipObseverAble
import com.sybeza.util.logInfo
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI
    private val appId = "YOUR_WECHAT_APP_ID"
    private val tag = "WXPayEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logInfo(tag, "onCreate()")
        api = WXAPIFactory.createWXAPI(this, appId)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logInfo(tag, "onNewIntent()")
        // setIntent keeps getIntent pointing at the newest intent rather than the one that first
        // created the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        logInfo(tag, "onReq()")
    }

    override fun onResp(resp: BaseResp) {
        val errorCode = resp.errCode
        // In the WeChat SDK, errCode 0 is success, -1 a general error and -2 user cancellation;
        // any other code closes the screen silently, and every branch ends in finish.
        when (errorCode) {
            0 -> {
                OpenVipObseverAble.notifyWxinPay()
            }
            -1 -> {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show()
            }
            -2 -> {
                Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show()
            }
            else -> {

            }
        }
        finish()
    }

}
