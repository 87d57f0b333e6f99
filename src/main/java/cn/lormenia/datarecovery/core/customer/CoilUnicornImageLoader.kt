/*
 * Feeds Coil-loaded images to the Unicorn chat SDK's image loader interface. loadImageSync blocks
 * the calling thread on a Coil request and scales the result to the asked size. loadImage runs
 * that same sync path on an IO coroutine and reports back to the listener on the main thread.
 */
package cn.lormenia.datarecovery.core.customer

import android.content.Context
import android.graphics.Bitmap
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class CoilUnicornImageLoader(
    context: Context
) : UnicornImageLoader {

    private val appContext = context.applicationContext
    private val imageLoader: ImageLoader = ImageLoader(appContext)
    /**
     * SupervisorJob keeps one failed load from cancelling the other loads in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        if (uri.isBlank()) return null
        // allowHardware(false) keeps Coil from returning hardware bitmaps, so the Bitmap handed
        // back is a software one.
        val request = ImageRequest.Builder(appContext)
            .data(uri)
            .allowHardware(false)
            .build()
        val result = runBlocking {
            imageLoader.execute(request)
        }
        // Any non-success result, such as an error result, yields null.
        return (result as? SuccessResult)?.drawable?.toRequestedBitmap(width, height)
    }

    override fun loadImage(
        uri: String,
        width: Int,
        height: Int,
        listener: ImageLoaderListener
    ) {
        scope.launch {
            // A thrown exception is turned into null, so the listener gets onLoadFailed rather
            // than a crash.
            val bitmap = runCatching { loadImageSync(uri, width, height) }.getOrNull()
            withContext(Dispatchers.Main) {
                if (bitmap != null) {
                    listener.onLoadComplete(bitmap)
                } else {
                    listener.onLoadFailed(IllegalStateException("七鱼图片加载失败"))
                }
            }
        }
    }
}
