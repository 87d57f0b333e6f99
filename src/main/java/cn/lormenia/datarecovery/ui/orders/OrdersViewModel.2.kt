package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.auth.AuthUserDto
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.getAccessCredential
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrdersViewModel(
    private val repository: OrderRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(OrdersUiState())
    private var lastAuthorization: String? = null
    private var qrPaymentJob: Job? = null


    fun closeUsageGuide() {
        _uiState.update { it.copy(isShowingUsageGuide = false) }
    }

    fun requestDeleteOrder(order: OrderItemDto) {
        _uiState.update { it.copy(message = null, deleteCandidate = order) }
    }

    fun dismissDeleteOrder() {
        // The dialog stays open while the delete runs, so its outcome is what closes it.
        if (_uiState.value.isDeletingOrder) return
        _uiState.update { it.copy(deleteCandidate = null) }
    }

    fun confirmDeleteOrder(authorization: String?) {
        // A blank authorization counts as absent, so the order's own access credential is used
        // instead.
        val targetAuthorization = authorization?.takeIf { it.isNotBlank() }
        val order = _uiState.value.deleteCandidate ?: return
        val orderId = order.id?.takeIf { it.isNotBlank() }
        val credential = order.getAccessCredential()
        // Deleting needs a non-blank order id plus either an authorization or the order's
        // credential. Otherwise the dialog closes with a message and no request is sent.
        if ((targetAuthorization == null && credential == null) || orderId == null) {
            _uiState.update {
                it.copy(
                    message = appLocalized("订单信息缺失，无法删除"),
                    deleteCandidate = null
                )
            }
            return
        }
        // A second confirm while a delete is in flight is ignored, so only one request runs per
        // tap sequence.
        if (_uiState.value.isDeletingOrder) return

        viewModelScope.launch {
            _uiState.update { it.copy(isDeletingOrder = true) }
            repository.deleteOrder(targetAuthorization, orderId, credential)
                .onSuccess {
                    _uiState.update {
                        // The order is removed from the local list at once, before the refresh, so
                        // it disappears without waiting for the reload.
                        it.copy(
                            orders = it.orders.filterNot { item -> item.id == orderId },
                            deleteCandidate = null,
                            isDeletingOrder = false,
                            message = appLocalized("订单已删除")
                        )
                    }
                    refreshAfterMutation()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isDeletingOrder = false,
                            deleteCandidate = null,
                            message = friendlyOrderError(error.message, "订单删除失败")
                        )
                    }
                }
        }
    }

    fun openCustomerService(onReady: (AuthUserDto?) -> Unit) {
        if (_uiState.value.isOpeningCustomerService) return
        // Without a stored non-blank authorization, the callback gets null at once and no user
        // lookup is made.
        val authorization = lastAuthorization?.takeIf { it.isNotBlank() } ?: run {
            onReady(null)
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isOpeningCustomerService = true) }
            // A failed lookup becomes a null user rather than an error, so onReady is always
            // called.
            val currentUser = authRepository.getCurrentUser(authorization).getOrNull()
            _uiState.update { it.copy(isOpeningCustomerService = false) }
            onReady(currentUser)
        }
    }

    fun openOrderDetail(authorization: String?, order: OrderItemDto) {
        val orderId = order.id?.takeIf(String::isNotBlank) ?: run {
            _uiState.update { it.copy(message = appLocalized("订单信息缺失，无法查看详情")) }
            return
        }
        val credential = order.getAccessCredential()
        // The earlier error is cleared so it isn't shown against the newly opened order while it
        // loads.
        _uiState.update {
            it.copy(
                detailOrder = order,
                detailError = null
            )
        }
        refreshOrderDetail(authorization, orderId, credential)
    }

    fun retryOrderDetail(authorization: String?) {
        val current = _uiState.value.detailOrder ?: return
        val orderId = current.id?.takeIf(String::isNotBlank) ?: return
        refreshOrderDetail(authorization, orderId, current.getAccessCredential())
    }

    fun closeOrderDetail() {
        _uiState.update {
            it.copy(
                detailOrder = null,
                isDetailLoading = false,
                detailError = null
            )
        }
    }

    fun openPaymentSheet(order: OrderItemDto) {
        val orderId = order.id?.takeIf(String::isNotBlank)
        if (!order.isPendingPaymentOrder() || orderId == null) {
            _uiState.update { it.copy(message = appLocalized("当前订单不可支付")) }
            return
        }
        // Actions from a previously opened order are cleared so they aren't offered while this
        // order's actions load.
        _uiState.update {
            it.copy(
                paymentOrder = order,
                paymentActions = emptyList(),
                isPaymentLoading = true,
                paymentMessage = null
            )
        }
        loadPaymentActions()
    }

    fun retryPaymentActions() {
        if (_uiState.value.paymentOrder == null) return
        _uiState.update {
            it.copy(
                isPaymentLoading = true,
                paymentActions = emptyList(),
                paymentMessage = null
            )
        }
        loadPaymentActions()
    }

    fun closePaymentSheet() {
        // The polling job is cancelled and dropped before the state is reset, so polling stops
        // along with the closed sheet.
        qrPaymentJob?.cancel()
        qrPaymentJob = null
        _uiState.update {
            it.copy(
                paymentOrder = null,
                paymentActions = emptyList(),
                isPaymentLoading = false,
                isSubmittingPayment = false,
                paymentSubmittingKey = null,
                paymentMessage = null,
                qrPayment = null,
                isConfirmingQRCodePayment = false
            )
        }
    }

    fun closeQRCodePayment() {
        qrPaymentJob?.cancel()
        qrPaymentJob = null
        _uiState.update {
            it.copy(
                qrPayment = null,
                isConfirmingQRCodePayment = false,
                isSubmittingPayment = false,
                paymentSubmittingKey = null,
                paymentMessage = null
            )
        }
    }

    fun confirmQRCodePayment(authorization: String?) {
        val state = _uiState.value.qrPayment ?: run {
            _uiState.update { it.copy(message = appLocalized("订单信息缺失，无法确认支付")) }
            return
        }
        // This runs on the authorization stored in the QR state. An explicit confirm polls twice
        // and reports when the order is still unpaid.
        startQRCodePolling(
            authorization = state.authorization,
            orderId = state.orderId,
            credential = state.credential,
            action = state.action,
            currentUserPhone = state.currentUserPhone,
            attempts = 2,
            showUnpaidMessage = true
        )
    }
}
