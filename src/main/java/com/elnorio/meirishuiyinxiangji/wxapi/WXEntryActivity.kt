/*
 * Exposes the Umeng WeChat callback activity under this app's wxapi package.
 */
package com.elnorio.meirishuiyinxiangji.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {

}
