package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.payment.AlipayPaymentResult
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult

/**
 * Routes the chosen action to its flow. Each launch lambda reaches only its own app flow, and the
 * order itself reaches only the QR flow.
 */
internal suspend fun OrdersViewModel.runPaymentAction(
    auth: String?,
    orderId: String,
    credential: OrderAccessCredential?,
    currentUserPhone: String?,
    launchAlipayPayment: suspend (String) -> AlipayPaymentResult,
    launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult,
    action: PaymentAction,
    order: OrderItemDto
) {
    when (action) {
        PaymentAction.AlipayApp -> startAlipayPayment(
            auth,
            orderId,
            credential,
            action,
            currentUserPhone,
            launchAlipayPayment
        )

        PaymentAction.WeChatApp -> startWeChatPayment(
            auth,
            orderId,
            credential,
            action,
            currentUserPhone,
            launchWeChatPayment
        )

        // Both QR actions share one flow, which gets the full order rather than just its id.
        PaymentAction.WeChatNative,
        PaymentAction.AlipayQRCode -> startQRCodePayment(
            auth,
            order,
            orderId,
            credential,
            action,
            currentUserPhone
        )
    }
}
