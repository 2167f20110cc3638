// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): the real SDK is not served here and its ad hosts can't be reached. It accepts init and never has an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
