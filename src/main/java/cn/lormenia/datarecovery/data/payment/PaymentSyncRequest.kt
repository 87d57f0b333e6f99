/*
 * Holds the fields of a payment sync request; each is nullable and defaults to null.
 */
package cn.lormenia.datarecovery.data.payment

data class PaymentSyncRequest(
    val paymentMethod: String? = null,
    val guestId: String? = null,
    val orderAccessToken: String? = null
)
