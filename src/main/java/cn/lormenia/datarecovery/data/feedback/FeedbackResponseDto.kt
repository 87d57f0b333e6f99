/*
 * Holds one feedback record from the server. Every field is a nullable String that defaults to
 * null, including images.
 */
package cn.lormenia.datarecovery.data.feedback

data class FeedbackResponseDto(
    val id: String? = null,
    val userId: String? = null,
    val type: String? = null,
    val content: String? = null,
    val contact: String? = null,
    val images: String? = null,
    val status: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
