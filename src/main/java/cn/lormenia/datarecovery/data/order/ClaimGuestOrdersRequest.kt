/*
 * Carries a required guest id and an optional list of order access tokens.
 */
package cn.lormenia.datarecovery.data.order

data class ClaimGuestOrdersRequest(
    val guestId: String,
    val orderAccessTokens: List<String>? = null,
)
