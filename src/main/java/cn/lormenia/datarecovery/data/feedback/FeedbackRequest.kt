/*
 * Request body for feedback submission, in which only type and content are required.
 */
package cn.lormenia.datarecovery.data.feedback

data class FeedbackRequest(
    val type: String,
    val issueType: String? = null,
    val content: String,
    val contact: String? = null,
    val images: List<String>? = null
)
