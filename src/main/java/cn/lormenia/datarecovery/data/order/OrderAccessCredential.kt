/*
 * Pairs a guest id with an order access token, both required and non-null, unlike the nullable
 * OrderAccessBody.
 */
package cn.lormenia.datarecovery.data.order

data class OrderAccessCredential(
    val guestId: String,
    val orderAccessToken: String,
)
