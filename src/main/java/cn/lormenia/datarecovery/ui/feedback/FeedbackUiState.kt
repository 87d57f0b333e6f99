/*
 * Immutable snapshot of feedback screen state, whose defaults mean no images, no upload or submit
 * in progress, and no message.
 */
package cn.lormenia.datarecovery.ui.feedback

data class FeedbackUiState(
    val uploadedImages: List<UploadedFeedbackImage> = emptyList(),
    val isUploading: Boolean = false,
    val isSubmitting: Boolean = false,
    val actionMessage: String? = null,
    val submitSucceeded: Boolean = false,
)
