// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): the real SDK is not served here and its ad hosts can't be reached. It accepts init and never has an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    /** Told that an ad was shown to its end, or why no ad was loaded. */
    public interface AdLoadListener {
        void onAdComplete();

        void onError(int code, String message);
    }

    /** Error code for "no ad available", the only answer. */
    public static final int ERROR_NO_AD = -1;

    TTAdManager() {
    }

    /** The stand-in needs no permissions, so it asks for none. */
    public void requestPermissionIfNecessary(Context context) {
    }

    /** No ad is ever available: the listener is told so at once. */
    public void loadAd(String codeId, AdLoadListener listener) {
        listener.onError(ERROR_NO_AD, "no ad available");
    }
}
