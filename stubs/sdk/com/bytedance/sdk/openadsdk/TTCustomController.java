// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): the real SDK is not served here and its ad hosts can't be reached. It accepts init and never has an ad.
// What the app lets the SDK use; the stand-in uses none of it.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }
}
