/*
 * Holds everything the orders screen shows as one value: the order list with its loading and error
 * state, plus separate flows for the usage guide, deletion, detail, payment (including QR
 * payment), after-sale, paid order and phone binding. Each flow pairs a nullable target order or
 * content with boolean progress flags and, for most flows, its own error message.
 */
package cn.lormenia.datarecovery.ui.orders

import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.payment.PaymentAction

/**
 * Only isLoading defaults to true, so a fresh state means the first load is in progress, with an
 * empty order list and every dialog, sheet and target left unset.
 */
internal data class OrdersUiState(
    val isLoading: Boolean = true,
    val isOpeningCustomerService: Boolean = false,
    val orders: List<OrderItemDto> = emptyList(),
    val errorMessage: String? = null,
    val actionMessage: String? = null,
    val usageGuide: OrderUsageGuideContent? = null,
    val isUsageGuideVisible: Boolean = false,
    val isUsageGuideLoading: Boolean = false,
    val deleteCandidate: OrderItemDto? = null,
    val isDeletingOrder: Boolean = false,
    val detailOrder: OrderItemDto? = null,
    val isDetailLoading: Boolean = false,
    val detailErrorMessage: String? = null,
    val paymentOrder: OrderItemDto? = null,
    val paymentActions: List<PaymentAction> = emptyList(),
    val isPaymentLoading: Boolean = false,
    val isPaymentSubmitting: Boolean = false,
    val qrPayment: QRPaymentState? = null,
    val isQrPaymentChecking: Boolean = false,
    val processingPaymentAction: PaymentAction? = null,
    val paymentErrorMessage: String? = null,
    val afterSaleOrder: OrderItemDto? = null,
    val paidOrder: OrderItemDto? = null,
    val phoneBinding: OrdersPhoneBindingState? = null,
    val showPhoneBindingSheet: Boolean = false,
    val isPhoneBindingSendingCode: Boolean = false,
    val isPhoneBindingSubmitting: Boolean = false,
    val phoneBindingErrorMessage: String? = null,
    val boundSession: AuthSession? = null,
)
