/*
 * Carries one order's QR payment details with its optional authorization and access credential as
 * a single value.
 */
package cn.lormenia.datarecovery.ui.recovery

import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.payment.PaymentAction

/**
 * Only authorization and credential may be null.
 */
data class RecoveryQRPaymentState(
    val orderId: String,
    val orderNo: String,
    val action: PaymentAction,
    val qrText: String,
    val authorization: String?,
    val credential: OrderAccessCredential?,
)
