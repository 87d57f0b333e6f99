package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import cn.lormenia.datarecovery.core.attribution.AdAttributionService
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.accessCredential
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.data.payment.PaymentStatusDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class OrdersViewModel : ViewModel() {
    private val paymentRepository = PaymentRepository()
    private val _uiState = MutableStateFlow(OrdersUiState(isLoading = false))

    private suspend fun handleAlipaySuccess(authorization: String, orderId: String, credential: OrderAccessCredential?, payAction: PaymentAction, currentUserPhone: String) {
        // Captured before the suspending calls below, so the order is still known if the refresh
        // fails or the state changes while polling.
        val orderAtPayment = _uiState.value.paymentOrder
        val statusDto = waitUntilPaid(authorization, orderId, credential, payAction.methodKey)
        val refreshedOrder = refreshOrderAfterPayment(authorization, orderId, credential)
        val purchasedOrder = refreshedOrder ?: orderAtPayment
        // Purchases are tracked only once payment is confirmed and an order is known, either the
        // refreshed one or the one captured earlier.
        if (statusDto?.paid == true && purchasedOrder != null) {
            AdAttributionService.trackPurchase(purchasedOrder, payAction)
        }
        _uiState.update { state ->
            if (statusDto?.paid == true && purchasedOrder != null) {
                // Without a passed credential, the order's own access credential is used.
                state.afterPaymentCompleted(
                    authorization = authorization,
                    order = purchasedOrder,
                    credential = credential ?: purchasedOrder.accessCredential,
                    currentUserPhone = currentUserPhone
                )
            } else {
                // Clears the payment fields even when payment is unconfirmed, so the submit state
                // never stays stuck. The message tells the user the status updates later.
                state.copy(
                    paymentMessage = if (statusDto?.paid == true) appLocalized("支付成功") else appLocalized("支付宝已返回成功，订单状态稍后自动更新"),
                    paymentOrder = null,
                    isSubmittingPayment = false,
                    paymentReturnResumeOrderId = null
                )
            }
        }
    }

    /**
     * Same flow as the Alipay handler; only the unconfirmed message differs.
     */
    private suspend fun handleWeChatSuccess(authorization: String, orderId: String, credential: OrderAccessCredential?, payAction: PaymentAction, currentUserPhone: String) {
        val orderAtPayment = _uiState.value.paymentOrder
        val statusDto = waitUntilPaid(authorization, orderId, credential, payAction.methodKey)
        val refreshedOrder = refreshOrderAfterPayment(authorization, orderId, credential)
        val purchasedOrder = refreshedOrder ?: orderAtPayment
        if (statusDto?.paid == true && purchasedOrder != null) {
            AdAttributionService.trackPurchase(purchasedOrder, payAction)
        }
        _uiState.update { state ->
            if (statusDto?.paid == true && purchasedOrder != null) {
                state.afterPaymentCompleted(
                    authorization = authorization,
                    order = purchasedOrder,
                    credential = credential ?: purchasedOrder.accessCredential,
                    currentUserPhone = currentUserPhone
                )
            } else {
                state.copy(
                    paymentMessage = if (statusDto?.paid == true) appLocalized("支付成功") else appLocalized("微信已返回成功，订单状态稍后自动更新"),
                    paymentOrder = null,
                    isSubmittingPayment = false,
                    paymentReturnResumeOrderId = null
                )
            }
        }
    }

    // Polls the payment status every 3 seconds; the first and every fourth attempt do a full sync.
    private suspend fun waitUntilPaid(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String?,
        attempts: Int = 20
    ): PaymentStatusDto? {
        var latest: PaymentStatusDto? = null
        // With 20 attempts, full syncs run on indexes 0, 4, 8, 12 and 16, and waiting adds up to
        // 19 × 3 s = 57 s.
        repeat(attempts) { index ->
            latest = (
                if (index == 0 || index % 4 == 0) {
                    syncPaymentStatus(authorization, orderId, credential, paymentMethod)
                } else {
                    paymentRepository.getPaymentStatus(authorization, orderId, credential)
                }
                ).getOrNull()
            if (latest?.paid == true) return latest
            // No delay after the last attempt.
            if (index < attempts - 1) delay(3_000)
        }
        // Null or unpaid means the status is unconfirmed, not that payment failed.
        return latest
    }

}
