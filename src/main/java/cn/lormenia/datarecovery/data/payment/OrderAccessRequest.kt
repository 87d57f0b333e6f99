/*
 * Request body with an optional guest id and order access token.
 */
package cn.lormenia.datarecovery.data.payment

data class OrderAccessRequest(
    val guestId: String? = null,
    val orderAccessToken: String? = null
)
