// Stand-in for the Umeng share SDK (com.umeng.socialize): the real SDK is not served here and its hosts can't be reached.
// Keeps the platform keys the app sets; the ACTION_SEND share needs none of them.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId, weixinSecret, qqZoneId, qqZoneKey, dingId;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setDing(String id) {
        dingId = id;
    }
}
