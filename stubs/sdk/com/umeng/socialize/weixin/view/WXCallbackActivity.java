// Stand-in for the Umeng share SDK (com.umeng.socialize): the real SDK is not served here and its hosts can't be reached.
// A plain Activity for the app's WXEntryActivity to extend.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
