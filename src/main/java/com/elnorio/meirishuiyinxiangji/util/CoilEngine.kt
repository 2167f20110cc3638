/*
 * Lets PictureSelector show thumbnails and previews through the app's shared Coil loader. All four
 * ImageEngine entry points go to one private load. The long-image view and the completion callback
 * of the five-argument overload are never used.
 */
package com.elnorio.meirishuiyinxiangji.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import coil.api.load
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.sybeza.ConfigSingleton
import java.io.File

/**
 * PictureSelector's images, loaded through the app's Coil image loader.
 */
object CoilEngine : ImageEngine {

    private fun load(context: Context, url: String, imageView: ImageView) {
        // Content URIs must go in as a Uri. Any other string is taken as a file path, so
        // "/sdcard/a.jpg" loads as a File.
        if (url.startsWith("content://")) {
            ConfigSingleton.imageLoader.load(context, Uri.parse(url)) { target(imageView) }
        } else {
            ConfigSingleton.imageLoader.load(context, File(url)) { target(imageView) }
        }
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) = load(context, url, imageView)

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) = load(context, url, imageView)

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) = load(context, url, imageView)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = load(context, url, imageView)
}
