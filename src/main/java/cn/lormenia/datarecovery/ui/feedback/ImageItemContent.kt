/*
 * Draws one lazy-list item by looking up the image at an index and showing its preview with a
 * remove action bound to that image.
 */
package cn.lormenia.datarecovery.ui.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ImageItemContent(
    private val items: List<Any?>,
    private val onRemoveImage: (UploadedFeedbackImage) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the item at this index is not an
        // UploadedFeedbackImage.
        val image = items[index] as UploadedFeedbackImage

        // Keep the remove callback stable while the callback and image are unchanged
        val onRemove = remember(onRemoveImage, image) {
            FeedbackImageRemoveAction(onRemoveImage, image)
        }

        FeedbackImagePreview(
            image = image,
            onRemove = onRemove,
        )
    }
}
