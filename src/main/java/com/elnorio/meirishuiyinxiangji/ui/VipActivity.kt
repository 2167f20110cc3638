/*
 * Shows membership status and lets a non-member buy membership with WeChat Pay. For non-members,
 * initView requests the product list and the pay channels, and the LiveData observers cache them
 * in fields. The open button then pays with the first channel and the first product. Payment
 * parameters that come back are turned into a PayReq and sent to WeChat. Success then arrives
 * through OpenVipObseverAble as weixinPaySuccess, which asks the server for the payment result.
 * Any payResultLiveData emission closes the screen with RESULT_OK. The activity registers with
 * OpenVipObseverAble in initView and unregisters in onDestroy.
 */
package com.elnorio.meirishuiyinxiangji.ui

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.observer.OpenVipObserver
import com.elnorio.meirishuiyinxiangji.observer.OpenVipObseverAble
import com.evvilio.ElnorioBaseActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.getLoginAccountInfo
import com.evvilio.http.PayChannelResBean
import com.evvilio.http.ProductInfo
import com.evvilio.isForeverVip
import com.evvilio.isVip
import com.sybeza.util.showToast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_vip.*

class VipActivity : ElnorioBaseActivity<ElnorioViewModel>(), OpenVipObserver {
    // Null until payChannelListLiveData emits; only the first entry is ever used.
    private var payChannelList: List<PayChannelResBean>? = null
    // Stays null unless a non-empty product list arrives, because the observer skips empty lists.
    private var productVoList: List<ProductInfo>? = null

    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun initView() {
        super.initView()
        initToolbar()
        setVipStatus()
        initListener()
        initData()
        initObserver()
        // Unless the product observer has already filled productVoList, this shows "0.0" until
        // that observer calls setPrice again.
        setPrice()
        // Registering here lets weixinPaySuccess reach this screen; onDestroy removes it again.
        OpenVipObseverAble.add(this)
    }

    private fun initToolbar() {
        toolbar.setTitle("开通会员")
        toolbar.setLeftImageDrawable(R.drawable.ic_default_back)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
        toolbar.setBackClickFun {
            finish()
        }
    }

    private fun setVipStatus() {
        // Any member gets the purchase panel hidden; a permanent member sees a fixed label instead
        // of an expiry time.
        if (isVip()) {
            open_vip_bottom.visibility = View.GONE
            text_vip_expire_time.visibility = View.VISIBLE
            if (isForeverVip()) {
                text_vip_expire_time.text = "永久会员"
            } else {
                text_vip_expire_time.text = "会员到期时间:${getLoginAccountInfo().vipExpireTime}"
            }
        } else {
            open_vip_bottom.visibility = View.VISIBLE
            text_vip_expire_time.visibility = View.GONE
        }
    }

    private fun initListener() {
        btn_open_vip.setOnClickListener {
            // Channels are checked before products, so when both are missing only the channel
            // toast appears.
            if (payChannelList.isNullOrEmpty()) {
                "当前未配置支付方式,请联系客服".showToast()
                return@setOnClickListener
            }
            if (productVoList.isNullOrEmpty()) {
                "获取价格信息失败,请退出重试".showToast()
                return@setOnClickListener
            }
            viewModel.pay(payChannelList!![0].type, productVoList!![0].productId)
        }
    }

    private fun initData() {
        // Members never load products or channels, so the lists stay null; the purchase panel is
        // hidden for them anyway.
        if (!isVip()) {
            viewModel.getProductInfo()
            viewModel.getPayChannelList()
        }
    }

    private fun initObserver() {
        viewModel.payProductInfoLiveData.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                productVoList = it
                setPrice()
            }
        })
        viewModel.payChannelListLiveData.observe(this, Observer {
            // Null or empty values are stored as they are, and the open button then shows the
            // channel toast.
            payChannelList = it
        })

        viewModel.wechatPayInfoLiveData.observe(this, Observer {
            // Each field from the server's pay parameters is copied into WeChat's PayReq, which is
            // then handed to the WeChat app through an API created with the same appId.
            val request = PayReq()
            request.appId = it.appID
            request.partnerId = it.partnerid
            request.prepayId = it.prepayid
            request.packageValue = it.packageValue
            request.nonceStr = it.noncestr
            request.timeStamp = it.timestamp
            request.sign = it.sign

            val wxApi = WXAPIFactory.createWXAPI(this@VipActivity, it.appID)
            wxApi.sendReq(request)
        })
        // Any emitted value, whatever its content, sets RESULT_OK and closes the screen.
        viewModel.payResultLiveData.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    private fun setPrice() {
        if (productVoList.isNullOrEmpty()) {
            // The total_price format string receives the first product's price as text, or "0.0"
            // when there is no product.
            text_vip_price.text = String.format(getString(R.string.total_price), "0.0")
        } else {
            text_vip_price.text =
                String.format(getString(R.string.total_price), productVoList!![0].price.toString())
        }
    }

    override fun weixinPaySuccess() {
        // Payment success from WeChat is confirmed with the server; the answer comes back on
        // payResultLiveData.
        viewModel.queryPayResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        OpenVipObseverAble.remove(this)
    }
}
