// Stand-in for the Umeng share SDK (com.umeng.socialize): the real SDK is not served here and its hosts can't be reached.
// ShareAction reports its result at once, so there is no activity result to hand on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
