/*
 * Holds an image's local URI together with its remote URL.
 */
package cn.lormenia.datarecovery.ui.feedback

data class UploadedFeedbackImage(
    val localUri: String,
    val remoteUrl: String,
)
