/*
 * Request body that ComplaintApi.createComplaint sends; contact and images default to null.
 */
package cn.lormenia.datarecovery.data.complaint

data class ComplaintRequest(
    val type: String,
    val orderId: String,
    val content: String,
    val description: String,
    val contact: String? = null,
    val images: List<String>? = null
)
