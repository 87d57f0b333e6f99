package cn.lormenia.datarecovery.core.customer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

/**
 * A size that is not positive falls back to intrinsic size, then 1. Width 0 with intrinsic width
 * -1 gives 1.
 */
internal fun Drawable.toRequestedBitmap(width: Int, height: Int): Bitmap {
    val targetWidth = width.takeIf { it > 0 } ?: intrinsicWidth.takeIf { it > 0 } ?: 1
    val targetHeight = height.takeIf { it > 0 } ?: intrinsicHeight.takeIf { it > 0 } ?: 1
    return toBitmap(targetWidth, targetHeight)
}
