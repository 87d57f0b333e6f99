package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.getAccessCredential
import cn.lormenia.datarecovery.data.payment.AlipayPaymentResult
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult
import cn.lormenia.datarecovery.ui.payment.friendlyPaymentError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrdersViewModel(
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(OrdersUiState(isLoading = true))

    fun startPaymentAction(
        authorization: String?,
        currentUserPhone: String?,
        action: PaymentAction,
        launchAlipayPayment: suspend (orderString: String) -> AlipayPaymentResult,
        launchWeChatPayment: suspend (response: WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        val state = _uiState.value
        // A blank authorization is treated as absent.
        val resolvedAuthorization = authorization?.takeIf { it.isNotBlank() }
        val order = state.paymentOrder
        val orderId = order?.id?.takeIf { it.isNotBlank() }
        val accessCredential = order?.let(::getAccessCredential)
        // Either a non-blank authorization or the order's access credential is enough. A usable
        // order id is always required.
        if ((resolvedAuthorization == null && accessCredential == null) || order == null || orderId == null) {
            _uiState.update {
                it.copy(
                    errorMessage = appLocalized("订单信息缺失，无法发起支付")
                )
            }
            return
        }
        // Checked after validation, so a missing order still reports an error even while a payment
        // is running. A second tap during submission returns here without launching again.
        if (_uiState.value.isPaymentSubmitting) return

        // This flag is set before the coroutine starts, so the guard above holds across the whole
        // payment. Each failure path below clears it again.
        _uiState.update {
            it.copy(
                isPaymentSubmitting = true,
                paymentErrorMessage = null,
                paymentPendingAction = action
            )
        }
        viewModelScope.launch {
            // Any action other than ALIPAY_APP goes to the WeChat flow.
            when (action) {
                PaymentAction.ALIPAY_APP -> startAlipayPayment(
                    authorization = resolvedAuthorization,
                    orderId = orderId,
                    credential = accessCredential,
                    action = action,
                    currentUserPhone = currentUserPhone,
                    launchAlipayPayment = launchAlipayPayment
                )

                else -> startWeChatPayment(
                    authorization = resolvedAuthorization,
                    orderId = orderId,
                    credential = accessCredential,
                    action = action,
                    orderNo = order.orderNo,
                    launchWeChatPayment = launchWeChatPayment
                )
            }
        }
    }

    private suspend fun startAlipayPayment(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        currentUserPhone: String?,
        launchAlipayPayment: suspend (orderString: String) -> AlipayPaymentResult
    ) {
        // If order creation fails, the payment order stays open and the error goes to
        // paymentErrorMessage, so the user can retry.
        val unwrappedOrderString = paymentRepository.createAlipayAppOrder(authorization, orderId, credential)
            .getOrElse { error ->
                _uiState.update {
                    it.copy(
                        isPaymentSubmitting = false,
                        paymentPendingAction = null,
                        paymentErrorMessage = friendlyPaymentError(error.message, "支付宝下单失败")
                    )
                }
                return
            }
        val alipayResult = runCatching { launchAlipayPayment(unwrappedOrderString) }
            .getOrElse { error ->
                _uiState.update {
                    // If the payment app cannot be launched, the payment order is closed and the
                    // general errorMessage is used instead.
                    it.copy(
                        errorMessage = friendlyPaymentError(error.message, "支付宝支付调起失败"),
                        paymentOrder = null,
                        isPaymentSubmitting = false,
                        paymentPendingAction = null
                    )
                }
                return
            }

        when {
            // The result flags are checked in order (success, cancelled, processing), and the
            // first match wins.
            alipayResult.isSuccess -> handleAlipaySuccess(
                authorization = authorization,
                orderId = orderId,
                credential = credential,
                action = action,
                currentUserPhone = currentUserPhone
            )

            alipayResult.isCancelled -> handleAlipayCancellation(
                authorization = authorization,
                orderId = orderId,
                credential = credential
            )

            alipayResult.isProcessing -> handleAlipayProcessing(
                authorization = authorization,
                orderId = orderId,
                credential = credential,
                action = action
            )

            else -> {
                // The order is refreshed before the failure message is shown and the payment order
                // is closed.
                refreshOrderAfterPayment(authorization, orderId, credential)
                _uiState.update {
                    it.copy(
                        errorMessage = alipayResult.failureMessage,
                        paymentOrder = null,
                        isPaymentSubmitting = false,
                        paymentPendingAction = null
                    )
                }
            }
        }
    }

}
