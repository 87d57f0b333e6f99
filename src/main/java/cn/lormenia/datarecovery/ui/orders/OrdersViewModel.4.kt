package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult
import cn.lormenia.datarecovery.ui.payment.friendlyPaymentError
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class OrdersViewModel(
    private val paymentRepository: PaymentRepository = PaymentRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(OrdersUiState())

    /**
     * Creates the WeChat app order, hands it to the caller's launcher, then routes the outcome to
     * the success, cancel or failure handling.
     */
    suspend fun startWeChatPayment(
        authorization: String,
        orderId: String,
        credential: OrderAccessCredential,
        action: PaymentAction,
        currentUserPhone: String?,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        val orderResult = paymentRepository.createWeChatAppOrder(
            authorization = authorization,
            orderId = orderId,
            credential = credential
        )
        // A failure here leaves paymentSheetOrder untouched and reports through
        // paymentErrorMessage. A failed launch below clears the sheet and uses errorMessage
        // instead.
        val order = orderResult.getOrElse { throwable ->
            _uiState.update {
                it.copy(
                    isPaymentProcessing = false,
                    paymentResultMessage = null,
                    paymentErrorMessage = friendlyPaymentError(throwable.message, "微信下单失败")
                )
            }
            return
        }

        // A TimeoutCancellationException is caught here rather than cancelling the caller, so a
        // launcher timeout gets its own message instead of the generic launch error.
        val paymentResult = runCatching { launchWeChatPayment(order) }.getOrElse { throwable ->
            val message = if (throwable is TimeoutCancellationException) {
                appLocalized("微信支付超时，请稍后刷新订单状态")
            } else {
                friendlyPaymentError(throwable.message, "微信支付调起失败")
            }
            _uiState.update {
                it.copy(
                    errorMessage = message,
                    paymentSheetOrder = null,
                    isPaymentProcessing = false,
                    paymentResultMessage = null
                )
            }
            return
        }

        when {
            paymentResult.isSuccess -> handleWeChatSuccess(
                authorization = authorization,
                orderId = orderId,
                credential = credential,
                action = action,
                currentUserPhone = currentUserPhone
            )

            paymentResult.isCancelled -> handleWeChatCancellation(
                authorization = authorization,
                orderId = orderId,
                credential = credential
            )

            else -> {
                // Neither success nor cancel, so the order is refreshed before the failure message
                // is shown.
                refreshOrderAfterPayment(authorization, orderId, credential)
                _uiState.update {
                    it.copy(
                        errorMessage = paymentResult.failureMessage,
                        paymentSheetOrder = null,
                        isPaymentProcessing = false,
                        paymentResultMessage = null
                    )
                }
            }
        }
    }

    suspend fun startQRCodePayment(
        authorization: String,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential,
        action: PaymentAction,
        currentUserPhone: String?
    ) {
        // Only WeChatNative and AlipayQRCode can produce a code. Any other action becomes a failed
        // Result and goes through the same error path.
        val codeResult = when (action) {
            PaymentAction.WeChatNative,
            PaymentAction.AlipayQRCode -> paymentRepository.createQRCodeOrder(
                authorization = authorization,
                orderId = orderId,
                action = action,
                credential = credential
            )

            else -> Result.failure(IllegalArgumentException(appLocalized("暂不支持该扫码支付方式")))
        }
        val codeUrl = codeResult.getOrElse {
            _uiState.update { state ->
                state.copy(
                    isPaymentProcessing = false,
                    paymentResultMessage = null,
                    paymentErrorMessage = friendlyPaymentError(it.message, "支付二维码生成失败")
                )
            }
            return
        }

        // The QR state carries the authorization, credential and phone alongside the code, so
        // later handling of this order reads them from the state.
        _uiState.update {
            it.copy(
                isPaymentProcessing = false,
                qrPaymentState = QRPaymentState(
                    orderId = orderId,
                    orderNo = order.displayOrderNo,
                    action = action,
                    codeUrl = codeUrl,
                    authorization = authorization,
                    credential = credential,
                    currentUserPhone = currentUserPhone
                ),
                paymentResultMessage = null,
                paymentErrorMessage = null
            )
        }
        // Polling starts only after the QR state is published. The unpaid message is suppressed
        // for this automatic run.
        startQRCodePolling(
            authorization = authorization,
            orderId = orderId,
            credential = credential,
            action = action,
            currentUserPhone = currentUserPhone,
            attempts = 40,
            showUnpaidMessage = false
        )
    }

}
