// Stand-in for the Tencent GDT ad SDK (com.qq.e): the real SDK is not served here and its ad hosts can't be
// reached. It accepts init and stores the app id; it never has an ad.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return true;
    }
}
