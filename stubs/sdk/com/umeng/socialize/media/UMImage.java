// Stand-in for the Umeng share SDK (com.umeng.socialize): the real SDK is not served here and its hosts can't be reached.
// An image to share, kept as its file.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
