// Stand-in for the Qiyu customer-service chat SDK, which no registry serves: only the members the app calls.
package com.qiyukf.unicorn.api

import android.graphics.Bitmap

interface UnicornImageLoader {
    fun loadImageSync(uri: String, width: Int, height: Int): Bitmap?

    fun loadImage(uri: String, width: Int, height: Int, listener: ImageLoaderListener)
}
