/*
 * Holds a payment's status fields; each is nullable and defaults to null.
 */
package cn.lormenia.datarecovery.data.payment

data class PaymentStatusDto(
    val paid: Boolean? = null,
    val id: String? = null,
    val orderNo: String? = null,
    val status: String? = null,
    val paidAt: String? = null,
    val paymentMethod: String? = null,
    val paymentTransactionId: String? = null
)
