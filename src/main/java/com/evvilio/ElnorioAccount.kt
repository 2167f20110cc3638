/*
 * Keeps login, account, account-cancel and first-launch state in one private SharedPreferences
 * file, and derives membership from the stored account JSON. Writes use apply, so readers in this
 * process see a value at once while the disk write finishes later. haveLogin needs both a
 * non-empty token and stored account info, and isVip and isForeverVip go through it, so a user
 * counts as logged in only after both saveToken and saveLoginAccountInfo.
 */
package com.evvilio

import android.content.Context
import android.content.SharedPreferences
import com.evvilio.http.UserAccountInfoResBean
import com.google.gson.Gson
import com.sybeza.ConfigSingleton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 登录状态等都保存在这一个 SharedPreferences 文件中, 账户信息以 JSON 保存在 key_account_info
 */
const val account_file = "elnorioAccountFile"
const val key_account_id = "accountId"
const val key_token = "token"
const val key_account_info = "accountInfo"
const val key_cancel_account = "cancelAccount"
const val key_first_open = "firstOpen"

private fun accountPrefs(): SharedPreferences =
    ConfigSingleton.appContext.getSharedPreferences(account_file, Context.MODE_PRIVATE)

fun saveLoginAccountId(accountId: String) = accountPrefs().edit().putString(key_account_id, accountId).apply()

/**
 * A missing key reads as an empty string, never null.
 */
fun getLoginAccountId(): String = accountPrefs().getString(key_account_id, "") ?: ""

fun saveToken(token: String) = accountPrefs().edit().putString(key_token, token).apply()

fun getToken(): String = accountPrefs().getString(key_token, "") ?: ""

fun saveLoginAccountInfo(info: UserAccountInfoResBean) =
    accountPrefs().edit().putString(key_account_info, Gson().toJson(info)).apply()

/**
 * 未登录时返回各字段为空的账户信息
 */
fun getLoginAccountInfo(): UserAccountInfoResBean {
    // When nothing is stored, this returns a bean of defaults with vipType "0".
    val json = accountPrefs().getString(key_account_info, null) ?: return UserAccountInfoResBean()
    return Gson().fromJson(json, UserAccountInfoResBean::class.java)
}

/**
 * Only the login keys are removed; the cancel-account and first-open flags survive a logout.
 */
fun clearLoginStatus() =
    accountPrefs().edit().remove(key_account_id).remove(key_token).remove(key_account_info).apply()

fun haveLogin(): Boolean = getToken().isNotEmpty() && accountPrefs().contains(key_account_info)

fun setCancelAccount() = accountPrefs().edit().putBoolean(key_cancel_account, true).apply()

fun haveCancelAccount(): Boolean = accountPrefs().getBoolean(key_cancel_account, false)

fun isFirstOpen(): Boolean = accountPrefs().getBoolean(key_first_open, true)

fun updateIsFirstOpen() = accountPrefs().edit().putBoolean(key_first_open, false).apply()

/**
 * 永久会员, 或到期时间还未到的限时会员
 */
fun isVip(): Boolean {
    if (!haveLogin()) return false
    val info = getLoginAccountInfo()
    return when (info.vipType) {
        "2" -> true
        "1" -> try {
            // The time is parsed in the device's default time zone. An empty or malformed
            // vipExpireTime throws and counts as not VIP. An expiry equal to now is not after it,
            // so it also counts as expired.
            val expire = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(info.vipExpireTime)
            expire != null && expire.after(Date())
        } catch (e: Exception) {
            false
        }
        else -> false
    }
}

fun isForeverVip(): Boolean = haveLogin() && getLoginAccountInfo().vipType == "2"
