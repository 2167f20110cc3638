// Stand-in for the Umeng share SDK (com.umeng.socialize): the real SDK is not served here and its hosts can't be reached.
// Hands the text and image to WeChat with an ACTION_SEND intent and reports the outcome to the listener.
// The image goes as a content Uri of the app's FileProvider (authority <package>.fileprovider): file Uris can't leave the app since Android 7.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        // Both platforms (chat and Moments) are WeChat's.
        intent.setPackage(WECHAT_PACKAGE);
        if (listener != null) listener.onStart(platform);
        try {
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new android.content.ActivityNotFoundException("No app handles sharing to " + platform);
            }
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", image.getFile()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, or a file the provider doesn't share.
            if (listener != null) listener.onError(platform, e);
            return;
        }
        if (listener != null) listener.onResult(platform);
    }
}
