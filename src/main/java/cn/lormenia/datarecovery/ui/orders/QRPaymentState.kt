/*
 * Holds one QR payment's data: order id and number, payment action, QR text, and nullable
 * authorization, credential and phone.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.payment.PaymentAction

data class QRPaymentState(
    val orderId: String,
    val orderNo: String,
    val action: PaymentAction,
    val qrText: String,
    val authorization: String?,
    val credential: OrderAccessCredential?,
    val currentUserPhone: String?
)
