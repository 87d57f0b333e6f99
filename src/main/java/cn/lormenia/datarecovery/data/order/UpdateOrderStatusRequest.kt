/*
 * Request body for changing an order's status; only status is required.
 */
package cn.lormenia.datarecovery.data.order

data class UpdateOrderStatusRequest(
    val status: String,
    val paymentMethod: String? = null,
    val guestId: String? = null,
    val orderAccessToken: String? = null,
)
