/*
 * Pairs a guest id with an order access token, both nullable and defaulting to null.
 */
package cn.lormenia.datarecovery.data.order

data class OrderAccessBody(
    val guestId: String? = null,
    val orderAccessToken: String? = null,
)
