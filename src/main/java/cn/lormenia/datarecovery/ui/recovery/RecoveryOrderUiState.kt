/*
 * Gathers into one immutable value everything the recovery order screen needs: the chosen plan,
 * payment options and progress, QR payment, phone binding, the created order and member benefit
 * details.
 */
package cn.lormenia.datarecovery.ui.recovery

import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.auth.AuthMembershipDto
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.payment.PaymentAction

/**
 * Every field has a default, so RecoveryOrderUiState() is a valid starting state: payment loading
 * is already true, no payment action is selected, and each nullable field starts as null, meaning
 * absent. Because this is a data class, equality compares all fields, and copy changes only the
 * named ones.
 */
data class RecoveryOrderUiState(
    val selectedPlanIndex: Int = 0,
    val paymentActions: List<PaymentAction> = emptyList(),
    val selectedPaymentAction: PaymentAction? = null,
    val isPaymentLoading: Boolean = true,
    val paymentErrorMessage: String? = null,
    val isCreatingOrder: Boolean = false,
    val isPaymentSubmitting: Boolean = false,
    val processingPaymentAction: PaymentAction? = null,
    val qrPayment: RecoveryQRPaymentState? = null,
    val isQrPaymentChecking: Boolean = false,
    val phoneBinding: RecoveryPhoneBindingState? = null,
    val showPhoneBindingSheet: Boolean = false,
    val isPhoneBindingSendingCode: Boolean = false,
    val isPhoneBindingSubmitting: Boolean = false,
    val phoneBindingErrorMessage: String? = null,
    val boundSession: AuthSession? = null,
    val actionMessage: String? = null,
    val createdOrder: OrderItemDto? = null,
    val membership: AuthMembershipDto? = null,
    val isMemberBenefitLoading: Boolean = false,
    val isMemberBenefitLoaded: Boolean = false,
    val memberFreeLabel: String? = null,
)
