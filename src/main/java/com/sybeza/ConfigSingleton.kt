/*
 * Holds app-wide settings that init assigns once: the application context, a debug flag, an OkHttp
 * client (getDefaultOkHttpClient by default) and a Coil ImageLoader. init must run before
 * appContext, okHttpClient or imageLoader is read, because a lateinit property throws until it is
 * assigned. Until then, isDebug reads true.
 */
package com.sybeza

import android.content.Context
import android.net.Uri
import android.os.Build

import coil.ImageLoader
import coil.ImageLoaderBuilder
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.fetch.VideoFrameFileFetcher
import coil.fetch.VideoFrameUriFetcher

import com.sybeza.util.getDefaultOkHttpClient

import java.io.File

import okhttp3.OkHttpClient

/**
 * 全局单例配置
 */

object ConfigSingleton {
    lateinit var appContext: Context
        private set
    var isDebug: Boolean = true
        private set
    lateinit var imageLoader: ImageLoader
        private set

    lateinit var okHttpClient: OkHttpClient
        private set

    fun init(appContext: Context, isDebug: Boolean, okHttpClient: OkHttpClient = getDefaultOkHttpClient()) {
        this.appContext = appContext
        this.isDebug = isDebug
        this.okHttpClient = okHttpClient
        // initImageLoader uses appContext, so it has to come after that assignment.
        initImageLoader()

    }

    private fun initImageLoader() {
        imageLoader = ImageLoaderBuilder(appContext).apply {
            componentRegistry {
                add(SvgDecoder(appContext))
                add(File::class.java, VideoFrameFileFetcher(appContext))
                add(Uri::class.java, VideoFrameUriFetcher(appContext))
                // Android P and later decode animated images with ImageDecoderDecoder. Older
                // versions use GifDecoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder())
                } else {
                    add(GifDecoder())
                }
            }
        }.build()
    }

}
