package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.attribution.AdAttributionService
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.getAccessCredential
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentStatusDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file shows part 5 of 9 of the class OrdersViewModel. This part holds the QR payment
// polling, the action message handling, the after-sale screen state and order detail refresh.
// Members used here but declared in other parts:
//   private suspend fun waitUntilPaid(authorization: String, orderId: String, credential: OrderAccessCredential?, paymentMethod: String, attempts: Int): PaymentStatusDto?
//   private suspend fun refreshOrderAfterPayment(authorization: String, orderId: String, credential: OrderAccessCredential?): OrderItemDto?
//   private fun OrdersUiState.afterPaymentCompleted(authorization: String, order: OrderItemDto, credential: OrderAccessCredential?, currentUserPhone: String): OrdersUiState
class OrdersViewModel : ViewModel() {
    private val repository = OrderRepository()
    private val _uiState = MutableStateFlow(OrdersUiState())
    private var qrPaymentJob: Job? = null

    /** 取消上一次二维码轮询并重新开始：等待支付结果，回源订单后更新支付状态。 */
    private fun startQRCodePolling(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        currentUserPhone: String,
        attempts: Int,
        showUnpaidMessage: Boolean
    ) {
        // Cancelling the earlier poll keeps a single loop writing payment state, so a stale poll
        // cannot overwrite the result of a newer one.
        qrPaymentJob?.cancel()
        qrPaymentJob = viewModelScope.launch {
            _uiState.update { it.copy(isPaymentPolling = true) }
            // A thrown error from waitUntilPaid is kept as a failed result and handled like "not
            // paid", so the order refresh and the final state update still run.
            val paymentResult = runCatching {
                waitUntilPaid(
                    authorization = authorization,
                    orderId = orderId,
                    credential = credential,
                    paymentMethod = action.methodKey,
                    attempts = attempts
                )
            }
            // Taken before the refresh suspends, as a fallback when refreshOrderAfterPayment
            // returns null.
            val latestOrderFromPayment = _uiState.value.paymentOrder
            val refreshedOrder = refreshOrderAfterPayment(authorization, orderId, credential)
                ?: latestOrderFromPayment
            // The purchase is tracked only when payment is confirmed and some order is known. This
            // stays outside update because update may rerun its lambda on a concurrent change,
            // which would track twice.
            if (paymentResult.getOrNull()?.paid == true && refreshedOrder != null) {
                AdAttributionService.trackPurchase(refreshedOrder, action)
            }
            _uiState.update { current ->
                val paymentStatus = paymentResult.getOrNull()
                if (paymentStatus?.paid == true) {
                    // Falls back to the payment order current at update time, which may differ
                    // from the snapshot above.
                    val paidOrder = refreshedOrder ?: current.paymentOrder
                    if (paidOrder != null) {
                        current.afterPaymentCompleted(
                            authorization,
                            paidOrder,
                            credential ?: paidOrder.getAccessCredential(),
                            currentUserPhone
                        ).copy(qrPayment = null, isPaymentPolling = false)
                    } else {
                        // Payment succeeded but no order is known: the success message is still
                        // shown and every payment field is cleared so the dialog closes.
                        current.copy(
                            actionMessage = appLocalized("支付成功"),
                            paymentProduct = null,
                            paymentActions = emptyList(),
                            showPaymentDialog = false,
                            qrPayment = null,
                            isPaymentPolling = false,
                            paymentOrder = null
                        )
                    }
                } else {
                    // Unpaid or failed: polling stops, and an existing message is kept unless the
                    // unpaid hint is requested.
                    current.copy(
                        isPaymentPolling = false,
                        actionMessage = if (showUnpaidMessage) appLocalized("未检测到支付成功，请稍后在订单列表刷新") else current.actionMessage
                    )
                }
            }
        }
    }

    /** 展示一条操作提示。 */
    fun showActionMessage(message: String) {
        _uiState.update { it.copy(actionMessage = message) }
    }

    /** 打开售后页；订单编号为空时仅给出提示。 */
    fun openAfterSaleScreen(order: OrderItemDto) {
        // A null or blank id leaves the after-sale screen closed and only sets a message.
        val orderId = order.id?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("订单信息缺失，无法申请售后")) }
            return
        }
        _uiState.update {
            // Clears any pending message so it does not show over the new screen.
            it.copy(
                afterSaleOrder = order,
                actionMessage = null
            )
        }
    }

    /** 关闭售后页。 */
    fun closeAfterSaleScreen() {
        _uiState.update { it.copy(afterSaleOrder = null) }
    }

    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }

    private fun refreshOrderDetail(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential? = null
    ) {
        val normalizedAuthorization = authorization?.takeIf { it.isNotBlank() }
        // Either a non-blank authorization or a credential is required. A blank authorization
        // counts as missing.
        if (normalizedAuthorization == null && credential == null) {
            _uiState.update { it.copy(detailErrorMessage = appLocalized("请先登录后查看订单详情")) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, detailErrorMessage = null) }
            repository.loadOrderDetail(normalizedAuthorization, orderId, credential)
                .onSuccess { order ->
                    _uiState.update { current ->
                        val orders = current.orders.map { item ->
                            if (item.id == orderId) order else item
                        }
                        current.copy(
                            orders = orders,
                            detailOrder = order,
                            isLoading = false
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            detailErrorMessage = friendlyOrderError(throwable.message, "订单详情加载失败")
                        )
                    }
                }
        }
    }

}
