/*
 * Stand-in for coil-video's VideoFrameFileFetcher and VideoFrameUriFetcher: coil-video is not served at any 0.x
 * version, so these two fetchers take a video's first frame with Android's MediaMetadataRetriever themselves.
 */
package coil.fetch

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import coil.bitmappool.BitmapPool
import coil.decode.DataSource
import coil.decode.Options
import coil.size.Size
import java.io.File

private fun isVideo(name: String): Boolean =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())?.startsWith("video/") == true

/**
 * Here size and options are ignored and the frame comes at the retriever's default time and full
 * size; coil-video scales it to size and honours the frame-time parameters.
 */
private fun frameOf(context: Context, setSource: MediaMetadataRetriever.() -> Unit): FetchResult {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setSource()
        val frame = retriever.frameAtTime ?: throw IllegalStateException("no video frame")
        return DrawableResult(BitmapDrawable(context.resources, frame), false, DataSource.DISK)
    } finally {
        retriever.release()
    }
}

class VideoFrameFileFetcher(private val context: Context) : Fetcher<File> {
    override fun handles(data: File) = isVideo(data.name)
    override fun key(data: File) = "${data.path}:${data.lastModified()}"
    override suspend fun fetch(pool: BitmapPool, data: File, size: Size, options: Options) =
        frameOf(context) { setDataSource(data.path) }
}

class VideoFrameUriFetcher(private val context: Context) : Fetcher<Uri> {
    override fun handles(data: Uri) = isVideo(data.toString())
    override fun key(data: Uri) = data.toString()
    override suspend fun fetch(pool: BitmapPool, data: Uri, size: Size, options: Options) =
        frameOf(context) { setDataSource(context, data) }
}
