/*
 * Robolectric tests of the VIP purchase screen, the WeChat pay-result entry and the rules that
 * unlock markers. Account state is read from the elnorioAccountFile preferences, which
 * storePaidAccount writes directly. Price, pay channels and the WeChat order arrive in the
 * screen's viewModel LiveData off the main thread, so tests poll them with waitUntil before
 * clicking. Pay results come from a WXPayEntryActivity built from the intent the WeChat SDK itself
 * produces, and every VIP screen a test opens is destroyed afterwards.
 */
package com.elnorio.meirishuiyinxiangji

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.ui.VipActivity
import com.elnorio.meirishuiyinxiangji.util.isUnlock
import com.elnorio.meirishuiyinxiangji.util.saveUnLockMarker
import com.elnorio.meirishuiyinxiangji.wxapi.WXPayEntryActivity
import com.evvilio.getLoginAccountInfo
import com.evvilio.isVip
import com.evvilio.saveLoginAccountInfo
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VipTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.server
        }
    }

    private val controllers = mutableListOf<ActivityController<VipActivity>>()

    /** Destroyed after each test, so no VIP screen stays registered for pay results. */
    private fun launchVip(): VipActivity =
        Robolectric.buildActivity(VipActivity::class.java).also { controllers.add(it) }.setup().get()

    /**
     * Each screen, a second one in the same test included, is paused and stopped before it is
     * destroyed, in lifecycle order.
     */
    @After
    fun destroyVipScreens() = controllers.forEach { it.pause().stop().destroy() }

    /** Test code only: stores a paid account as the backend would describe it. */
    private fun storePaidAccount(vipType: String, vipExpireTime: String = "") {
        // commit() writes at once, so the next launch or isUnlock call sees the account; the tests
        // below show that both token and accountInfo count.
        RuntimeEnvironment.getApplication().getSharedPreferences("elnorioAccountFile", Context.MODE_PRIVATE).edit()
            .putString("accountId", "paid").putString("token", "paid")
            .putString("accountInfo", """{"accountId":"paid","mobile":"13900000000","vipType":"$vipType","vipExpireTime":"$vipExpireTime"}""")
            .commit()
    }

    /** Starts WXPayEntryActivity as WeChat does: its message channel, carrying the pay response. */
    private fun payResult(errCode: Int): WXPayEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle()
        // The response goes into the bundle in the SDK's own format, and the token key marks the
        // bundle as a message.
        PayResp().apply { this.errCode = errCode }.toBundle(bundle)
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        // send starts the target activity through the app context; Robolectric only records that
        // start, so the intent is taken from the shadow application and built into a real
        // activity.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp"
            this.bundle = bundle
        })
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
    }

    private fun sdkLogged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

    @Test
    fun openVipLoadsPriceThenSendsTheOrdersPayReqToWechat() {
        signInWithIssuedCode("13910000001")
        val vip = launchVip()
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.open_vip_bottom).visibility)
        assertEquals(View.GONE, vip.findViewById<View>(R.id.text_vip_expire_time).visibility)
        waitUntil { vip.findViewById<TextView>(R.id.text_vip_price).text.toString() == "¥68.0" }
        waitUntil { vip.viewModel.payChannelListLiveData.value != null }
        vip.findViewById<View>(R.id.btn_open_vip).performClick()
        // The WXApiImplV10 log of a failed signature check shows that the order reached sendReq;
        // the WXFactory log shows which appId was used.
        waitUntil { sdkLogged("MicroMsg.SDK.WXApiImplV10", "sendReq failed for wechat app signature check failed") }
        assertTrue(sdkLogged("MicroMsg.PaySdk.WXFactory", "appId = wxstub"))
        val payInfo = vip.viewModel.wechatPayInfoLiveData.value!!
        assertEquals("Sign=WXPay", payInfo.packageValue)
        assertTrue(payInfo.prepayid.startsWith("wx") && payInfo.sign.length == 32)
    }

    @Test
    fun openVipRefusesWithoutChannelThenWithoutProduct() {
        signInWithIssuedCode("13910000002")
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // Going offline before launch makes the loads the screen starts on creation fail, which
        // gives the network toast.
        connectivity.setDefaultNetworkActive(false)
        val vip = launchVip()
        assertEquals("网络异常，请检查网络后重试", latestToast())
        vip.findViewById<View>(R.id.btn_open_vip).performClick()
        assertEquals("当前未配置支付方式,请联系客服", latestToast())

        // Back online, the channel load the screen made at its start succeeds; the product load does not run again.
        connectivity.setDefaultNetworkActive(true)
        vip.viewModel.getPayChannelList()
        waitUntil { vip.viewModel.payChannelListLiveData.value != null }
        vip.findViewById<View>(R.id.btn_open_vip).performClick()
        assertEquals("获取价格信息失败,请退出重试", latestToast())
        // The price text stays at ¥0.0 because the product was never loaded.
        assertEquals("¥0.0", vip.findViewById<TextView>(R.id.text_vip_price).text.toString())
    }

    @Test
    fun vipAccountHidesThePurchasePanelAndShowsForeverOrExpiry() {
        // vipType 2 with no expiry shows the forever text; vipType 1 with a date shows that date
        // after a fixed prefix.
        storePaidAccount("2")
        var vip = launchVip()
        assertEquals(View.GONE, vip.findViewById<View>(R.id.open_vip_bottom).visibility)
        assertEquals("永久会员", vip.findViewById<TextView>(R.id.text_vip_expire_time).text.toString())

        storePaidAccount("1", "2099-01-01 00:00:00")
        vip = launchVip()
        assertEquals(View.GONE, vip.findViewById<View>(R.id.open_vip_bottom).visibility)
        assertEquals("会员到期时间:2099-01-01 00:00:00", vip.findViewById<TextView>(R.id.text_vip_expire_time).text.toString())
    }

    @Test
    fun paySuccessMakesVipQueryTheResultAndRefreshTheAccount() {
        signInWithIssuedCode("13910000003")
        val vip = launchVip()
        waitUntil { vip.viewModel.payChannelListLiveData.value != null && vip.viewModel.payProductInfoLiveData.value != null }
        vip.findViewById<View>(R.id.btn_open_vip).performClick()
        waitUntil { vip.viewModel.wechatPayInfoLiveData.value != null }
        // Written after the order exists, so only a later account fetch can replace the nickname.
        saveLoginAccountInfo(getLoginAccountInfo().copy(nickname = "stale"))

        val entry = payResult(0)
        assertTrue(entry.isFinishing)
        waitUntil { vip.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(vip).resultCode)
        // The expected name ends in 0003, the last four digits of the number signed in above;
        // isVip() is still false after the refresh.
        assertEquals("用户0003", getLoginAccountInfo().nickname)
        assertFalse(isVip())
    }

    @Test
    fun payFailureAndCancelAreToldAndLeaveVipOpen() {
        signInWithIssuedCode("13910000004")
        val vip = launchVip()
        // -1 and -2 are the SDK's common error and user-cancel codes; each entry finishes at once
        // and shows its own toast.
        assertTrue(payResult(-1).isFinishing)
        assertEquals("支付失败", latestToast())
        assertTrue(payResult(-2).isFinishing)
        assertEquals("支付取消", latestToast())
        // Runs the pending main-looper tasks, so a finish posted for the VIP screen would show
        // before the check.
        idleMain()
        assertFalse(vip.isFinishing)
    }

    @Test
    fun markerUnlocksByDefaultTypeStoredFlagOrLiveVip() {
        // TIME_ADDRESS_WEATHER is unlocked with no account and no stored flag; the stored flag
        // then unlocks CUSTOMER only.
        assertTrue(isUnlock(MarkType.TIME_ADDRESS_WEATHER))
        assertFalse(isUnlock(MarkType.PROJECT))
        saveUnLockMarker(MarkType.CUSTOMER, true)
        assertTrue(isUnlock(MarkType.CUSTOMER))
        assertFalse(isUnlock(MarkType.PROJECT))

        // vipType 1 alone does not unlock: with an expiry in the past PROJECT stays locked, and a
        // future one unlocks it.
        storePaidAccount("1", "2000-01-01 00:00:00")
        assertFalse(isUnlock(MarkType.PROJECT))
        storePaidAccount("1", "2099-01-01 00:00:00")
        assertTrue(isUnlock(MarkType.PROJECT))
        // Removing only the token, while accountInfo still shows a future expiry, locks PROJECT
        // again.
        RuntimeEnvironment.getApplication().getSharedPreferences("elnorioAccountFile", Context.MODE_PRIVATE)
            .edit().remove("token").commit()
        assertFalse(isUnlock(MarkType.PROJECT))
    }
}
