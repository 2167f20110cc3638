/*
 * Robolectric tests that drive the login, profile, feedback and about screens end to end against
 * TestBackend.server, which startBackend touches once before the first test. Screens are built
 * through launch, which runs the whole create-to-resume lifecycle, and are then driven by clicks
 * on view ids. The activities a screen starts are read from Robolectric's shadows, and are either
 * launched with the same intent or answered with receiveResult, so navigation is followed without
 * a real task stack. Checks that depend on a server reply wait with waitUntil. Each test signs in
 * with its own phone number, so records on the shared server stay apart.
 */
package com.elnorio.meirishuiyinxiangji

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.ui.LoginActivity
import com.elnorio.meirishuiyinxiangji.ui.MeActivity
import com.elnorio.meirishuiyinxiangji.ui.UpdateNickNameActivity
import com.elnorio.meirishuiyinxiangji.ui.UserInfoActivity
import com.elnorio.meirishuiyinxiangji.ui.VipActivity
import com.evvilio.ElnorioViewModel
import com.evvilio.activity.AboutUsActivity
import com.evvilio.activity.CancelAccountResultActivity
import com.evvilio.activity.HelpAndFeedbackOptionActivity
import com.evvilio.activity.SendFeedbackActivity
import com.evvilio.activity.WebViewActivity
import com.evvilio.getLoginAccountInfo
import com.evvilio.haveCancelAccount
import com.evvilio.haveLogin
import com.evvilio.http.UserAccountInfoReqBean
import com.evvilio.http.UserAccountInfoResBean
import com.evvilio.http.parseHttpResponseFromJsonObj
import com.evvilio.http.parseServerResult
import com.evvilio.http.userAccountInfoUrl
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.sybeza.util.sendPostJsonRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.time.Duration

/** Signs in through the app's own view model with the code the stand-in issued for [phone]. */
fun signInWithIssuedCode(phone: String) {
    // A bare view model outside any screen, so a test can be logged in before it launches the
    // screen under test.
    val model = ElnorioViewModel()
    model.sendSmsVerifyCode(phone)
    // The server holds a code only after sending has succeeded; asking earlier could give null.
    waitUntil { model.sendVerifyCodeLiveData.value == true }
    model.userLogin(phone, TestBackend.server.lastCode(phone)!!)
    // Login is complete once the token and the account info are both stored.
    waitUntil { haveLogin() }
}

/**
 * setup() takes the activity through create, start, resume and visible, so initView has run and
 * the views are ready.
 */
private inline fun <reified T : Activity> launch(intent: Intent? = null): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Touched only so that the server exists before the first test.
            TestBackend.server
        }
    }

    /** The account as the stand-in holds it now, asked with the stored id and token. */
    private fun serverAccount(): UserAccountInfoResBean = parseServerResult(
        parseHttpResponseFromJsonObj(
            sendPostJsonRequest(userAccountInfoUrl, Gson().toJson(UserAccountInfoReqBean())),
            UserAccountInfoResBean::class.java
        )
    )

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the link on [word] as LinkMovementMethod does. */
    private fun clickLink(textView: TextView, word: String) {
        // Works only after initUserAgreeAndPrivacy has replaced the text with a spanned one;
        // single() fails if the word carries no link, or more than one.
        val spanned = textView.text as Spanned
        val at = spanned.indexOf(word)
        spanned.getSpans(at, at + word.length, ClickableSpan::class.java).single().onClick(textView)
    }

    @Test
    fun loginSendsCodeCountsDownRejectsWrongCodeAndLogsInWithTheRightOne() {
        val phone = "13810000001"
        val login = launch<LoginActivity>()
        // The agreement box must be ticked first; the next test shows the toast that appears
        // otherwise.
        login.click(R.id.checkbox)
        login.findViewById<EditText>(R.id.editPhone).setText(phone)
        login.click(R.id.imgNextStep)
        waitUntil { latestToast() == "验证码发送成功" }
        // A sent code switches the form from the phone step to the code step.
        assertEquals(View.GONE, login.findViewById<View>(R.id.includePhone).visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.includeVerifyCode).visibility)
        val send = login.findViewById<TextView>(R.id.btnSendVerifyCode)
        // The countdown may show 60 or 59, since a tick may already have passed when this runs.
        assertTrue(send.text.matches(Regex("(60|59)s后重试")))
        assertFalse(send.isClickable)
        // Sixty seconds of virtual main-looper time end the countdown and re-enable the button.
        shadowOf(login.mainLooper).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", send.text.toString())
        assertTrue(send.isClickable)

        val code = TestBackend.server.lastCode(phone)!!
        val editCode = login.findViewById<EditText>(R.id.editVerifyCode)
        // Picks a code that is sure to differ from the issued one: an issued 000000 gets 111111,
        // and anything else gets 000000.
        editCode.setText(if (code == "000000") "111111" else "000000")
        // Setting the text alone triggers the check, and the server's error shows as code, colon,
        // message.
        waitUntil { latestToast() == "1001 : 验证码错误" }
        assertFalse(haveLogin())

        editCode.setText(code)
        // The right code logs in and finishes the screen with RESULT_OK for its caller.
        waitUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(phone, getLoginAccountInfo().mobile)
        assertTrue(haveLogin())
    }

    @Test
    fun sendCodeNeedsTheTickedAgreementAndAValidPhone() {
        val login = launch<LoginActivity>()
        val phone = login.findViewById<EditText>(R.id.editPhone)
        // A well-formed number, but the box is not ticked yet.
        phone.setText("13810000002")
        login.click(R.id.imgNextStep)
        assertEquals("请先勾选隐私政策与用户协议", latestToast())
        login.click(R.id.checkbox)
        phone.setText("16612345678")
        login.click(R.id.imgNextStep)
        assertEquals("请输入正确的手机号", latestToast())
        // Lets any queued main-thread work run before checking that no code was issued for the
        // first number.
        idleMain()
        assertNull(TestBackend.server.lastCode("13810000002"))
        // Neither refusal leaves the phone step.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.includePhone).visibility)
    }

    @Test
    fun meSwitchesWriteTheirPreferencesAndShowThemAgain() {
        val me = launch<MeActivity>()
        // Each switch, paired with the key it writes in shareAppFile.
        val switches = mapOf(
            R.id.switchSaveNoWatermarkPic to "saveNoWaterPic", R.id.switchSelfPortrait to "selfPortrait",
            R.id.switchTakePhotoVoice to "takePhotoVoice", R.id.switchOfficeWater to "officeWater"
        )
        switches.keys.forEach { me.click(it) }
        val prefs = me.getSharedPreferences("shareAppFile", Context.MODE_PRIVATE)
        // One click on each switch must leave all four keys true.
        assertTrue(switches.values.all { prefs.getBoolean(it, false) })
        val again = launch<MeActivity>()
        // A fresh Me screen reads the stored values back into the switches.
        assertTrue(switches.keys.all { again.findViewById<CompoundButton>(it).isChecked })
    }

    @Test
    fun loggedOutMeLeadsToLoginAndShowsTheAccountAfterIt() {
        val me = launch<MeActivity>()
        assertEquals("点击登录", me.text(R.id.textName))
        var request: Intent? = null
        // When logged out, each of these four entries opens login for a result instead of its own
        // screen.
        for (id in listOf(R.id.textName, R.id.imgHead, R.id.image_vip_banner, R.id.textHelpAndFeedback)) {
            me.click(id)
            val started = shadowOf(me).nextStartedActivityForResult
            assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
            assertEquals(MeActivity.LOGIN_REQUEST_CODE, started.requestCode)
            // Any of the four intents will do; the last one is kept so the test can answer it.
            request = started.intent
        }
        signInWithIssuedCode("13810000003")
        // The login happened outside the screen; delivering RESULT_OK is what makes Me show the
        // account.
        shadowOf(me).receiveResult(request, Activity.RESULT_OK, null)
        // A new account is named 用户 plus the last four digits of the phone, so 13810000003 gives
        // 用户0003.
        waitUntil { me.text(R.id.textName) == "用户0003" }
    }

    @Test
    fun loggedInMeShowsTheAccountAndOpensItsScreens() {
        signInWithIssuedCode("13810000004")
        val me = launch<MeActivity>()
        waitUntil { me.text(R.id.textName) == "用户0004" }
        // The new account has no head image: once the load has failed, Me still shows the default head.
        repeat(50) { idleMain(); Thread.sleep(20) }
        assertNotNull(me.findViewById<ImageView>(R.id.imgHead).drawable)
        assertEquals(View.GONE, me.findViewById<View>(R.id.imgHeadTop).visibility)
        val opens = listOf(
            R.id.textName to UserInfoActivity::class.java, R.id.imgHead to UserInfoActivity::class.java,
            R.id.image_vip_banner to VipActivity::class.java,
            R.id.textHelpAndFeedback to HelpAndFeedbackOptionActivity::class.java,
            R.id.textAboutOur to AboutUsActivity::class.java
        )
        // When logged in, each entry opens its own screen directly.
        for ((id, screen) in opens) {
            me.click(id)
            assertEquals(screen.name, shadowOf(me).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun nicknameIsCheckedThenSavedAtTheServerAndShown() {
        signInWithIssuedCode("13810000005")
        val info = launch<UserInfoActivity>()
        assertEquals("13810000005", info.text(R.id.textPhone))
        info.click(R.id.linearName)
        // This intent is reused, so the edit screen gets the same extras that UserInfo passed.
        val request = shadowOf(info).nextStartedActivityForResult.intent
        val edit = launch<UpdateNickNameActivity>(request)
        // The field starts with the current nickname.
        assertEquals("用户0005", edit.text(R.id.editNickName))
        edit.click(R.id.textConfirm)
        assertEquals("昵称没有修改", latestToast())
        // Clearing the field and then confirming hits the empty-name check.
        edit.click(R.id.imgClear)
        edit.click(R.id.textConfirm)
        assertEquals("请输入昵称", latestToast())

        edit.findViewById<EditText>(R.id.editNickName).setText("小明")
        edit.click(R.id.textConfirm)
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The name is read back from the server directly, so a save made only on the device would
        // not pass.
        assertEquals("小明", serverAccount().nickname)
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null)
        // The profile screen shows the new name once it gets RESULT_OK.
        assertEquals("小明", info.text(R.id.textName))
    }

    @Test
    fun headImagePickedInTheGalleryIsUploadedAndSaved() {
        signInWithIssuedCode("13810000006")
        val info = launch<UserInfoActivity>()
        info.click(R.id.linearHead)
        // Choosing a head image opens PictureSelector's own activity.
        assertTrue(shadowOf(info).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib."))
        val image = File(info.cacheDir, "head.png")
        // A real 8×8 PNG, so the upload has bytes to compare afterwards.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The gallery hands the pick to the listener that forResult registered.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { realPath = image.path }))
        // The upload finishes later; the stored head image turning non-empty marks the end.
        waitUntil { getLoginAccountInfo().headImg.isNotEmpty() }
        val headImg = serverAccount().headImg
        assertEquals(headImg, getLoginAccountInfo().headImg)
        // The address the server saved serves back exactly the uploaded bytes.
        assertArrayEquals(image.readBytes(), URL(headImg).readBytes())
        info.click(R.id.image_tool_bar_back)
        // Leaving after a change reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
    }

    @Test
    fun logoutClearsTheLoginAndMeShowsLoginAgain() {
        signInWithIssuedCode("13810000007")
        val me = launch<MeActivity>()
        // When logged in, the name opens the profile for a result; its intent is reused so the
        // answer goes back to Me.
        me.click(R.id.textName)
        val request = shadowOf(me).nextStartedActivityForResult.intent
        val info = launch<UserInfoActivity>(request)
        info.click(R.id.btnQuitLogin)
        // The right-hand dialog button confirms the logout.
        latestDialog()!!.findViewById<View>(R.id.btnConfirmDialogRight).performClick()
        waitUntil { info.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        assertFalse(haveLogin())
        // Stricter than haveLogin: the whole account file must be empty.
        assertTrue(info.getSharedPreferences("elnorioAccountFile", Context.MODE_PRIVATE).all.isEmpty())
        shadowOf(me).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals("点击登录", me.text(R.id.textName))
    }

    @Test
    fun eachHelpOptionOpensFeedbackWithItsTitle() {
        val help = launch<HelpAndFeedbackOptionActivity>()
        // Each option id, paired with the title its feedback screen must show; the titles are the
        // optionName values of HelpAndFeedbackOption.
        val options = listOf(
            R.id.itemUIProblem to "界面使用问题", R.id.itemFunctionProblem to "功能使用问题",
            R.id.itemContentProblem to "内容问题", R.id.itemOtherProblem to "其他问题", R.id.itemProductSuggest to "产品建议"
        )
        for ((id, title) in options) {
            help.click(id)
            // The started intent carries the chosen option to the feedback screen.
            val feedback = launch<SendFeedbackActivity>(shadowOf(help).nextStartedActivity)
            assertEquals(title, feedback.text(R.id.textSendFeedbackTitle))
        }
    }

    @Test
    fun feedbackIsCheckedThenStoredAtTheStandIn() {
        val help = launch<HelpAndFeedbackOptionActivity>()
        help.click(R.id.itemFunctionProblem)
        val feedback = launch<SendFeedbackActivity>(shadowOf(help).nextStartedActivity)
        feedback.click(R.id.btnSendFeedback)
        assertEquals("不能为空～", latestToast())
        val content = feedback.findViewById<EditText>(R.id.editSendFeedbackContent)
        content.setText("abc")
        feedback.click(R.id.btnSendFeedback)
        // Three characters are one short of the minimum of four.
        assertEquals("至少输入4个字符～", latestToast())
        content.setText("保存照片太慢")
        feedback.click(R.id.btnSendFeedback)
        waitUntil { feedback.isFinishing }
        assertEquals("感谢您的反馈", latestToast())
        // The server keeps each feedback as type, colon, text, and the function problem is type
        // "2".
        assertTrue(TestBackend.server.feedback().contains("2:保存照片太慢"))
    }

    @Test
    fun cancelAccountAsksOnceThenShowsTheResultWithTimesAndMobile() {
        signInWithIssuedCode("13810000008")
        val help = launch<HelpAndFeedbackOptionActivity>()
        help.click(R.id.itemCancelAccount)
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        // Here the left-hand button confirms, unlike in the logout dialog.
        dialog.findViewById<View>(R.id.btnConfirmDialogLeft).performClick()
        waitUntil { shadowOf(help).peekNextStartedActivity() != null }
        // The cancel flag is stored by the time the result screen is started.
        assertTrue(haveCancelAccount())
        val result = launch<CancelAccountResultActivity>(shadowOf(help).nextStartedActivity)
        // Times are shown as yyyy-MM-dd HH:mm:ss.
        val time = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"
        assertTrue(result.text(R.id.textCancelAccountResultOverTime).matches(Regex("预计${time}完成注销")))
        assertTrue(result.text(R.id.textCancelAccountResultContent).matches(Regex("账号13810000008已于${time}提交注销申请.*")))

        // Once applied, the item sends the request again without asking.
        help.click(R.id.itemCancelAccount)
        assertFalse(dialog.isShowing)
        // The request completes later, so the test polls until the result screen is started.
        waitUntil { shadowOf(help).nextStartedActivity?.component?.className == CancelAccountResultActivity::class.java.name }
    }

    @Test
    fun qqContactCopiesTheNumberWithoutQqAndOpensTheChatWithIt() {
        val help = launch<HelpAndFeedbackOptionActivity>()
        help.click(R.id.itemContactQQ)
        // With no chat app installed, the number is only copied to the clipboard.
        assertEquals("已复制，请下载QQ", latestToast())
        val clipboard = help.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Once a supported chat app's package is installed, the same item opens the chat with a
        // view intent that carries the number.
        shadowOf(help.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.tim" })
        help.click(R.id.itemContactQQ)
        val chat = shadowOf(help).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1", chat.dataString)
    }

    @Test
    fun aboutShowsNameAndVersionAndAgreementLinksOpenTheirPages() {
        val about = launch<AboutUsActivity>()
        assertEquals("每日水印相机", about.text(R.id.textAboutUsAppName))
        assertEquals("版本号：1.0.0", about.text(R.id.textAboutUsVersionName))
        val login = launch<LoginActivity>()
        // The About screen and the login screen both carry the same two agreement links.
        for ((screen, textId) in listOf(about to R.id.textAboutUsUserAgreeAndPrivacy, login to R.id.textUserAgreeAndPrivacy)) {
            for ((word, page) in listOf("用户协议" to "user_agree", "隐私政策" to "privacy")) {
                clickLink(screen.findViewById(textId), word)
                val web = launch<WebViewActivity>(shadowOf(screen).nextStartedActivity)
                assertEquals(word, web.text(R.id.textToolbarTitle))
                // Each page is loaded from the app's assets and named after its agreement.
                assertEquals("file:///android_asset/$page.html", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
                // The asset file itself exists and defines setAppName.
                assertTrue(web.assets.open("$page.html").reader().readText().contains("function setAppName("))
            }
        }
    }
}
