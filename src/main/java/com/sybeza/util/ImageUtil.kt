/*
 * Loads images into views through the shared Coil loader, optionally cropped to a circle, and
 * saves bitmaps as gallery photos.
 */
package com.sybeza.util

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.widget.ImageView
import coil.api.load
import coil.transform.CircleCropTransformation
import com.sybeza.ConfigSingleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

fun ImageView.loadLocalImage(path: String) {
    ConfigSingleton.imageLoader.load(context, File(path)) { target(this@loadLocalImage) }
}

fun ImageView.loadLocalImageCircle(path: String, placeholderRes: Int, errorRes: Int) {
    ConfigSingleton.imageLoader.load(context, File(path)) {
        target(this@loadLocalImageCircle)
        placeholder(placeholderRes)
        error(errorRes)
        transformations(CircleCropTransformation())
    }
}

/**
 * Unlike loadLocalImageCircle, this treats a resource id of 0 as "set no placeholder or error
 * image". A null url still goes to the loader, as an empty string.
 */
fun loadNetImageCircle(imageView: ImageView, url: String?, placeholderRes: Int, errorRes: Int) {
    ConfigSingleton.imageLoader.load(imageView.context, url ?: "") {
        target(imageView)
        if (placeholderRes != 0) placeholder(placeholderRes)
        if (errorRes != 0) error(errorRes)
        transformations(CircleCropTransformation())
    }
}

/**
 * Writes the bitmap as a JPEG into the public Pictures folder, lets the media scanner add it to the gallery and
 * returns the file's absolute path.
 */
suspend fun Bitmap.savePictureToGallery(fileName: String): String = withContext(Dispatchers.IO) {
    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    dir.mkdirs()
    val file = File(dir, fileName)
    // Saved at quality 100; a file with the same name is overwritten.
    file.outputStream().use { compress(Bitmap.CompressFormat.JPEG, 100, it) }
    // The scan only starts here and there is no callback, so the path is returned before the
    // gallery may show the photo.
    MediaScannerConnection.scanFile(ConfigSingleton.appContext, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
    file.absolutePath
}
