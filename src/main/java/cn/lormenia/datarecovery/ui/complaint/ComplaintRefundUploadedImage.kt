/*
 * Pairs a picked image's local URI with its uploaded remote URL.
 */
package cn.lormenia.datarecovery.ui.complaint

data class ComplaintRefundUploadedImage(
    val localUri: String,
    val remoteUrl: String,
)
