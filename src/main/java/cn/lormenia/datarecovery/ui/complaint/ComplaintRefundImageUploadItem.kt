/*
 * Draws the image at items[index] as a tile, passing it callbacks bound to that image.
 */
package cn.lormenia.datarecovery.ui.complaint

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ComplaintRefundImageUploadItem(
    index: Int,
    items: List<ComplaintRefundUploadedImage>,
    isUploading: Boolean,
    isSubmitting: Boolean,
    onPreviewImage: (ComplaintRefundUploadedImage) -> Unit,
    onRemoveImage: (ComplaintRefundUploadedImage) -> Unit,
) {
    val image = items[index]
    // True only when neither flag is set; isUploading=false with isSubmitting=true yields false.
    val enabled = !isUploading && !isSubmitting
    ComplaintRefundImageTile(
        image = image,
        enabled = enabled,
        onPreview = { onPreviewImage(image) },
        onRemove = { onRemoveImage(image) },
    )
}
