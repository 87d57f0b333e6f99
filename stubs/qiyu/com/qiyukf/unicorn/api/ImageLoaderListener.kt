// Stand-in for the Qiyu customer-service chat SDK, which no registry serves: only the members the app calls.
package com.qiyukf.unicorn.api

import android.graphics.Bitmap

interface ImageLoaderListener {
    fun onLoadComplete(bitmap: Bitmap)

    fun onLoadFailed(e: Throwable)
}
