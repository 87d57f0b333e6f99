/*
 * Binds one image to the remove callback, so invoking it passes that same image to the callback.
 */
package cn.lormenia.datarecovery.ui.feedback

internal class FeedbackImageRemoveAction(
    private val onRemoveImage: (UploadedFeedbackImage) -> Unit,
    private val image: UploadedFeedbackImage,
) : () -> Unit {
    override fun invoke() {
        onRemoveImage(image)
    }
}
