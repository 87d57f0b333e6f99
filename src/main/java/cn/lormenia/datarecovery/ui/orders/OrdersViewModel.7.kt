package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.getAccessCredential
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.data.payment.PaymentStatusDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class OrdersViewModel(
    private val repository: OrderRepository,
    private val paymentRepository: PaymentRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(OrdersUiState())

    private suspend fun handleAlipayProcessing(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
    ) {
        // The sync result is ignored here; the order is refreshed and the notice shown whether or
        // not the status call succeeds.
        syncPaymentStatus(authorization, orderId, credential, action.methodKey)
        refreshOrderAfterPayment(authorization, orderId, credential)
        _uiState.update {
            it.copy(
                noticeMessage = appLocalized("支付处理中，请稍后刷新订单状态"),
                checkoutOrder = null,
                paymentProcessing = false,
                paymentAction = null,
            )
        }
    }

    private suspend fun handleAlipayCancellation(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential?,
    ) {
        // Cancellation still refreshes the order so its status reflects the server rather than the
        // local copy.
        refreshOrderAfterPayment(authorization, orderId, credential)
        _uiState.update {
            it.copy(
                noticeMessage = null,
                checkoutOrder = null,
                paymentProcessing = false,
                paymentAction = null,
            )
        }
    }

    private suspend fun handleWeChatCancellation(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential?,
    ) {
        refreshOrderAfterPayment(authorization, orderId, credential)
        _uiState.update {
            it.copy(
                noticeMessage = null,
                checkoutOrder = null,
                paymentProcessing = false,
                paymentAction = null,
            )
        }
    }

    // Falls back to querying the payment status when the sync call fails.
    private suspend fun syncPaymentStatus(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String,
    ): Result<PaymentStatusDto> {
        val syncResult = paymentRepository.syncPaymentStatus(
            authorization,
            orderId,
            paymentMethod,
            credential,
        )
        if (syncResult.isSuccess) return syncResult
        return paymentRepository.getPaymentStatus(authorization, orderId, credential)
    }

    private suspend fun refreshOrderAfterPayment(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential?,
    ): OrderItemDto? {
        // A failed detail load returns null and leaves the state unchanged, so the list keeps the
        // pre-payment order.
        val remote = repository.loadOrderDetail(authorization, orderId, credential)
            .getOrNull() ?: return null
        applyUpdatedOrder(orderId, remote)
        return remote
    }

    /**
     * Replaces the order only where its id matches; an id missing from the list adds nothing, and
     * the detail view is updated only if it shows this order.
     */
    private fun applyUpdatedOrder(orderId: String, updatedOrder: OrderItemDto) {
        _uiState.update { state ->
            state.copy(
                orders = state.orders.map { order ->
                    if (order.id == orderId) updatedOrder else order
                },
                detailOrder = state.detailOrder?.let { order ->
                    if (order.id == orderId) updatedOrder else order
                },
            )
        }
    }

    private fun OrdersUiState.afterPaymentCompleted(
        authorization: String?,
        order: OrderItemDto,
        credential: OrderAccessCredential?,
        currentUserPhone: String?,
    ): OrdersUiState {
        val phoneBindingState = phoneBindingStateAfterPayment(
            authorization = authorization,
            order = order,
            credential = credential,
            currentUserPhone = currentUserPhone,
        )
        // Clears every payment field so no sheet, QR code or pending action survives the completed
        // payment.
        return copy(
            noticeMessage = null,
            checkoutOrder = null,
            paymentOptions = emptyList(),
            isCreating = false,
            paymentProcessing = false,
            paymentQrCode = null,
            paymentSheetVisible = false,
            paymentAction = null,
            paymentOrderId = null,
            // The success dialog is shown only when no phone binding is required.
            paymentSuccessOrder = if (phoneBindingState == null) order else null,
            phoneBindingState = phoneBindingState,
            pendingPhoneInputVisible = false,
            pendingPhoneNumber = null,
        )
    }

    private fun phoneBindingStateAfterPayment(
        authorization: String?,
        order: OrderItemDto,
        credential: OrderAccessCredential?,
        currentUserPhone: String?,
    ): OrdersPhoneBindingState? {
        // An order that already carries a contact phone never needs binding, whatever the account
        // state.
        if (!order.contactPhone.isNullOrBlank()) return null
        val accessCredential = credential ?: order.getAccessCredential()
        // A guest order has no user id, so the binding uses the order's access credential: the one
        // passed in, else the one derived from the order itself.
        if (accessCredential != null && order.userId.isNullOrBlank()) {
            return OrdersPhoneBindingState(
                order,
                authorization,
                accessCredential,
                OrdersPhoneBindingMode.GuestOrder,
            )
        }
        // A signed-in user whose account has no phone is asked to bind it on the account instead;
        // GuestOrder takes precedence when both cases apply.
        if (!authorization.isNullOrBlank() && currentUserPhone.isNullOrBlank()) {
            return OrdersPhoneBindingState(
                order,
                authorization,
                null,
                OrdersPhoneBindingMode.Account,
            )
        }
        return null
    }

    fun closePaymentSuccess() {
        _uiState.update { it.copy(paymentSuccessOrder = null) }
    }
}
