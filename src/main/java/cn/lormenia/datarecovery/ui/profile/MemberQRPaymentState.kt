/*
 * Immutable value holding an order's id and number, a payment action, QR text, and optional
 * authorization and credential.
 */
package cn.lormenia.datarecovery.ui.profile

import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.payment.PaymentAction

data class MemberQRPaymentState(
    val orderId: String,
    val orderNo: String,
    val action: PaymentAction,
    val qrText: String,
    val authorization: String?,
    val credential: OrderAccessCredential?,
)
