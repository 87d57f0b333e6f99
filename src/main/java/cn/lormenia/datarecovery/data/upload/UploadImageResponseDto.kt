/*
 * Holds the upload result's url and filename, either of which may be null.
 */
package cn.lormenia.datarecovery.data.upload

data class UploadImageResponseDto(
    val url: String? = null,
    val filename: String? = null
)
