/*
 * Runs the recovery-order screen from plan choice, through payment, to binding a phone number
 * after payment, and publishes everything as one immutable RecoveryOrderUiState in a StateFlow.
 * createOrder checks the selection and creates the order through OrderRepository. continuePayment
 * then sends it down the Alipay app, WeChat app or QR-code path: the app paths call the launcher
 * lambdas supplied by the UI and then confirm with waitUntilPaid, while the QR path shows a code
 * and polls in qrPaymentJob. Every path ends by clearing isCreatingOrder and isPaymentSubmitting;
 * a paid order passes through afterPaymentCompleted, which may offer phone binding handled by
 * submitPhoneBinding. loadPaymentActions and loadMemberBenefit should run before createOrder,
 * which refuses to proceed without a selected payment action or, for a signed-in user, loaded
 * membership data.
 */
package cn.lormenia.datarecovery.ui.recovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.attribution.AdAttributionService
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.auth.AuthDeviceInfoDto
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.auth.SmsLoginResponseDto
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.config.trimmedNonEmpty
import cn.lormenia.datarecovery.data.home.HomeContentPlanDto
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.data.membership.MembershipHelper
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.getAccessCredential
import cn.lormenia.datarecovery.data.payment.AlipayPaymentResult
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.data.payment.PaymentStatusDto
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult
import cn.lormenia.datarecovery.ui.auth.friendlyPhoneBindingError
import cn.lormenia.datarecovery.ui.orders.OrderPhoneBindingMode
import cn.lormenia.datarecovery.ui.auth.friendlySmsSendError
import cn.lormenia.datarecovery.ui.payment.friendlyPaymentError
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The repositories default to fresh instances, so constructing the view model with no arguments
 * wires it to the real data layer, while tests can pass their own.
 */
class RecoveryOrderViewModel(
    private val orderRepository: OrderRepository = OrderRepository(),
    private val paymentRepository: PaymentRepository = PaymentRepository(),
    private val authRepository: AuthRepository = AuthRepository(),
    private val systemConfigRepository: SystemConfigRepository = SystemConfigRepository()
) : ViewModel() {
    /**
     * Every change goes through update with copy, so collectors only ever see whole snapshots and
     * never a half-applied mix of flags.
     */
    private val _uiState = MutableStateFlow(RecoveryOrderUiState())
    val uiState: StateFlow<RecoveryOrderUiState> = _uiState.asStateFlow()
    /**
     * Holds only the QR status poll. startQRCodePolling cancels the previous job before starting a
     * new one, and closeQRCodePayment cancels it, so only the latest poll can still run to its
     * state write.
     */
    private var qrPaymentJob: Job? = null

    fun selectPlan(index: Int) {
        // Only the lower bound is enforced: -1 becomes 0, but an index past the end of the plan
        // list is stored unchanged.
        _uiState.update { it.copy(selectedPlanIndex = index.coerceAtLeast(0)) }
    }

    fun selectPaymentAction(action: PaymentAction) {
        // A new choice clears any error left from the previous method.
        _uiState.update { it.copy(selectedPaymentAction = action, paymentErrorMessage = null) }
    }

    fun loadPaymentActions() {
        // The loading flag and the cleared error are set before the coroutine starts, so the UI
        // shows loading at once.
        _uiState.update { it.copy(isPaymentLoading = true, paymentErrorMessage = null) }
        viewModelScope.launch {
            // The previous selection is kept only if the new list still offers it; otherwise the
            // first action is chosen. For example, a previous WeChatApp with a new list of
            // AlipayApp and AlipayQRCode becomes AlipayApp. An empty list gives null, which later
            // stops createOrder at the payment-method check.
            paymentRepository
                .loadAvailableActions("recovery")
                .onSuccess { actions ->
                    _uiState.update { state ->
                        state.copy(
                            isPaymentLoading = false,
                            paymentErrorMessage = null,
                            paymentActions = actions,
                            selectedPaymentAction = state.selectedPaymentAction
                                ?.takeIf { it in actions }
                                ?: actions.firstOrNull()
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure both the list and the selection are cleared, so createOrder
                        // cannot go ahead with a method the server may no longer offer.
                        it.copy(
                            isPaymentLoading = false,
                            paymentActions = emptyList(),
                            selectedPaymentAction = null,
                            paymentErrorMessage = friendlyPaymentError(
                                error.message,
                                fallbackKey = "支付方式加载失败"
                            )
                        )
                    }
                }
        }
    }

    fun loadMemberBenefit(authorization: String?) {
        viewModelScope.launch {
            // The config lookup runs on its own, whatever the authorization is. The label is
            // replaced only when it is non-empty after trimming, and a failed lookup is ignored,
            // so the previous label stays.
            systemConfigRepository
                .loadSystemConfig()
                .onSuccess { config ->
                    config.memberBenefitActiveLabel.trimmedNonEmpty()?.let { label ->
                        _uiState.update { it.copy(memberFreeLabel = label) }
                    }
                }
        }

        // A blank authorization counts as signed out, matching how createOrder treats it.
        val auth = authorization?.takeIf { it.isNotBlank() }
        if (auth == null) {
            // Signed-out users are marked as loaded with no membership; createOrder checks the
            // loaded flag only for signed-in users.
            _uiState.update {
                it.copy(
                    membership = null,
                    isMemberBenefitLoading = false,
                    isMemberBenefitLoaded = true
                )
            }
            return
        }

        viewModelScope.launch {
            // Resetting loaded to false makes createOrder refuse signed-in orders while this
            // lookup is in flight, showing the "still checking" message.
            _uiState.update { it.copy(isMemberBenefitLoading = true, isMemberBenefitLoaded = false) }
            authRepository
                .getCurrentUser(auth)
                .onSuccess { user ->
                    _uiState.update {
                        it.copy(
                            membership = user.membership,
                            isMemberBenefitLoading = false,
                            isMemberBenefitLoaded = true
                        )
                    }
                }
                .onFailure {
                    // A failed lookup leaves loaded false and membership at its previous value.
                    // createOrder then keeps showing the "check failed" message until a later
                    // loadMemberBenefit succeeds.
                    _uiState.update {
                        it.copy(
                            isMemberBenefitLoading = false,
                            isMemberBenefitLoaded = false
                        )
                    }
                }
        }
    }

    fun createOrder(
        authorization: String?,
        guestId: String?,
        project: HomeContentProjectDto,
        plan: HomeContentPlanDto?,
        deviceInfo: AndroidDeviceInfo,
        contactPhone: String?,
        launchAlipayPayment: suspend (String) -> AlipayPaymentResult,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        // A blank token counts as no login, so the order is placed as a guest order.
        val auth = authorization?.takeIf { it.isNotBlank() }
        // The guest id is used only for guest orders; signed-in requests send a null guestId even
        // if the caller passed one.
        val effectiveGuestId = guestId?.takeIf { auth == null && it.isNotBlank() }
        val isGuestOrder = auth == null
        val currentState = _uiState.value
        val action = currentState.selectedPaymentAction

        // The branches are checked in order and the first match wins. Only the final else branch
        // sends a request; every earlier branch just sets a message, except the in-flight guard,
        // which sets nothing.
        when {
            isGuestOrder && effectiveGuestId == null ->
                _uiState.update {
                    it.copy(actionMessage = appLocalized("游客身份生成失败，请稍后重试"))
                }
            plan == null ->
                _uiState.update { it.copy(actionMessage = appLocalized("暂无可选方案")) }
            // Applies only to signed-in users, because guests were marked as loaded in
            // loadMemberBenefit. The message depends on whether the lookup is still running or has
            // failed.
            auth != null && !currentState.isMemberBenefitLoaded -> {
                val membershipCheckMessage = if (currentState.isMemberBenefitLoading) {
                    "会员权益校验中，请稍后"
                } else {
                    "会员权益校验失败，请稍后重试"
                }
                _uiState.update {
                    it.copy(actionMessage = appLocalized(membershipCheckMessage))
                }
            }
            // A plan already covered by the membership is refused only when it costs money. A plan
            // with displayPrice 0.0 still proceeds and is then completed without payment in
            // continuePayment.
            plan.displayPrice > 0.0 && MembershipHelper.covers(currentState.membership, plan.membershipLevel) ->
                _uiState.update {
                    it.copy(actionMessage = appLocalized("您已拥有该会员权益，无需重复下单"))
                }
            action == null ->
                _uiState.update { it.copy(actionMessage = appLocalized("请选择支付方式")) }
            // A repeat tap while an order or payment is in progress is silently ignored.
            currentState.isCreatingOrder || currentState.isPaymentSubmitting -> Unit
            else -> {
                // The string id is preferred. A blank or missing id falls back to legacyId as
                // text, for example 42 becomes "42". If both are missing for either the project or
                // the plan, no request is sent.
                val projectId = project.id?.takeIf { it.isNotBlank() } ?: project.legacyId?.toString()
                val planId = plan.id?.takeIf { it.isNotBlank() } ?: plan.legacyId?.toString()
                if (projectId == null || planId == null) {
                    _uiState.update { it.copy(actionMessage = appLocalized("项目或套餐信息缺失，无法下单")) }
                    return
                }

                // These flags are set synchronously, before the coroutine starts, so a second tap
                // already hits the in-flight guard above. createdOrder is cleared so the previous
                // order is not shown while the new one is created.
                _uiState.update {
                    it.copy(
                        paymentErrorMessage = null,
                        isCreatingOrder = true,
                        isPaymentSubmitting = true,
                        processingPaymentAction = action,
                        actionMessage = null,
                        createdOrder = null
                    )
                }
                // The whole chain (create, pay, confirm) runs in this one coroutine, so the
                // submitting flags stay set until one of the payment paths resets them.
                viewModelScope.launch {
                    orderRepository
                        .createOrder(
                            authorization = auth,
                            request = CreateOrderRequest(
                                guestId = effectiveGuestId,
                                oceanengineClickid = AdAttributionService.getCurrentClickidForBackend(),
                                projectId = projectId,
                                planId = planId,
                                kind = project.kind,
                                title = project.displayName,
                                type = plan.displayName,
                                deviceModel = deviceInfo.deviceModel,
                                usedAlready = deviceInfo.storageUsed,
                                channelSource = deviceInfo.channelSource ?: "android",
                                contactPhone = contactPhone
                            )
                        )
                        .onSuccess { order ->
                            AdAttributionService.trackCheckout(order)
                            // For a guest, the order's own access credential is used first;
                            // otherwise one is built from the guest id and a non-blank
                            // orderAccessToken. Signed-in orders pay with the authorization
                            // instead, so their credential is null.
                            val credential = if (isGuestOrder) {
                                order.getAccessCredential() ?: order.orderAccessToken
                                    ?.takeIf { it.isNotBlank() }
                                    ?.let { token ->
                                        effectiveGuestId?.let { guest ->
                                            OrderAccessCredential(guestId = guest, orderAccessToken = token)
                                        }
                                    }
                            } else {
                                null
                            }

                            // A guest order without a credential cannot be paid here. It is still
                            // stored in createdOrder so the screen can point the user to the order
                            // list.
                            if (isGuestOrder && credential == null) {
                                _uiState.update {
                                    it.copy(
                                        isCreatingOrder = false,
                                        isPaymentSubmitting = false,
                                        processingPaymentAction = null,
                                        createdOrder = order,
                                        actionMessage = appLocalized("订单已创建，但缺少游客支付凭证，请到订单页稍后处理")
                                    )
                                }
                            } else {
                                continuePayment(
                                    authorization = auth,
                                    order = order,
                                    action = action,
                                    credential = credential,
                                    isGuestOrder = isGuestOrder,
                                    launchAlipayPayment = launchAlipayPayment,
                                    launchWeChatPayment = launchWeChatPayment
                                )
                            }
                        }
                        .onFailure { error ->
                            _uiState.update {
                                // A failed creation resets all in-progress flags, so the user can
                                // tap again.
                                it.copy(
                                    isCreatingOrder = false,
                                    isPaymentSubmitting = false,
                                    processingPaymentAction = null,
                                    actionMessage = friendlyOrderCreationError(error.message)
                                )
                            }
                        }
                }
            }
        }
    }

    private suspend fun continuePayment(
        authorization: String?,
        order: OrderItemDto,
        action: PaymentAction,
        credential: OrderAccessCredential?,
        isGuestOrder: Boolean,
        launchAlipayPayment: suspend (String) -> AlipayPaymentResult,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        // Without a usable order id no payment request can be built, so the created order is kept
        // and the flow stops.
        val orderId = order.id?.takeIf { it.isNotBlank() }
        if (orderId == null) {
            _uiState.update {
                it.copy(
                    isCreatingOrder = false,
                    isPaymentSubmitting = false,
                    processingPaymentAction = null,
                    createdOrder = order,
                    actionMessage = appLocalized("订单信息缺失，无法发起支付")
                )
            }
            return
        }

        // Orders priced at zero or below, and orders the server already reports as "paid", skip
        // every payment channel and count as completed at once. Purchase tracking runs outside
        // update so it happens only once.
        if (order.displayPrice <= 0.0 || order.statusKey == "paid") {
            AdAttributionService.trackPurchase(order, action)
            _uiState.update {
                afterPaymentCompleted(
                    state = it,
                    authorization = authorization,
                    order = order,
                    credential = credential,
                    isGuestOrder = isGuestOrder
                )
            }
            return
        }

        // Each branch owns the rest of the flow and resets the in-progress flags on every outcome.
        when (action) {
            PaymentAction.AlipayApp -> startAlipayPayment(
                authorization = authorization,
                order = order,
                orderId = orderId,
                credential = credential,
                isGuestOrder = isGuestOrder,
                action = action,
                launchAlipayPayment = launchAlipayPayment
            )
            PaymentAction.WeChatApp -> startWeChatPayment(
                authorization = authorization,
                order = order,
                orderId = orderId,
                credential = credential,
                isGuestOrder = isGuestOrder,
                action = action,
                launchWeChatPayment = launchWeChatPayment
            )
            // Both QR actions share one path that needs no launcher; the action decides which kind
            // of code the server returns.
            PaymentAction.AlipayQRCode,
            PaymentAction.WeChatNative -> startQRCodePayment(
                authorization = authorization,
                order = order,
                orderId = orderId,
                credential = credential,
                action = action
            )
        }
    }

    private suspend fun startAlipayPayment(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        isGuestOrder: Boolean,
        action: PaymentAction,
        launchAlipayPayment: suspend (String) -> AlipayPaymentResult
    ) {
        // First the server creates the Alipay order string. A failure is reported in
        // paymentErrorMessage, and getOrElse { return } leaves startAlipayPayment itself, because
        // the lambda of an inline function allows a non-local return.
        val payOrderString = paymentRepository
            .createAlipayAppOrder(
                authorization = authorization,
                orderId = orderId,
                credential = credential
            )
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null,
                        paymentErrorMessage = friendlyPaymentError(
                            error.message,
                            fallbackKey = "支付宝下单失败"
                        ),
                        createdOrder = order
                    )
                }
            }
            .getOrElse { return }
        // Then the launcher is called. An exception thrown from it ends up in actionMessage,
        // unlike the order-creation failure above.
        runCatching { launchAlipayPayment(payOrderString) }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null,
                        actionMessage = friendlyPaymentError(
                            error.message,
                            fallbackKey = "支付宝支付调起失败"
                        ),
                        createdOrder = order
                    )
                }
            }
            .onSuccess { result ->
                when {
                    // A success reported by the client is still checked against the server before
                    // the order counts as paid.
                    result.isSuccess ->
                        handlePaymentSuccess(
                            authorization = authorization,
                            order = order,
                            orderId = orderId,
                            credential = credential,
                            isGuestOrder = isGuestOrder,
                            action = action,
                            channelLabel = "支付宝"
                        )
                    // A processing result triggers a single status sync and no polling.
                    result.isProcessing ->
                        handlePaymentProcessing(authorization, order, orderId, credential, action)
                    // A cancelled payment resets quietly with no message; the order stays in
                    // createdOrder.
                    result.isCancelled ->
                        _uiState.update {
                            it.copy(
                                isCreatingOrder = false,
                                isPaymentSubmitting = false,
                                processingPaymentAction = null,
                                actionMessage = null,
                                createdOrder = order
                            )
                        }
                    else ->
                        _uiState.update {
                            // Any other result shows the failure message carried by the result
                            // itself.
                            it.copy(
                                isCreatingOrder = false,
                                isPaymentSubmitting = false,
                                processingPaymentAction = null,
                                actionMessage = result.failureMessage,
                                createdOrder = order
                            )
                        }
                }
            }
    }

    private suspend fun startWeChatPayment(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        isGuestOrder: Boolean,
        action: PaymentAction,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        // Same two steps as the Alipay path, using the WeChat app-pay response instead of an order
        // string.
        val payResponse = paymentRepository
            .createWeChatAppOrder(
                authorization = authorization,
                orderId = orderId,
                credential = credential
            )
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null,
                        paymentErrorMessage = friendlyPaymentError(
                            error.message,
                            fallbackKey = "微信下单失败"
                        ),
                        createdOrder = order
                    )
                }
            }
            .getOrElse { return }
        // A TimeoutCancellationException thrown from the launcher gets its own message telling the
        // user to refresh later; other exceptions go through friendlyPaymentError.
        runCatching { launchWeChatPayment(payResponse) }
            .onFailure { error ->
                val message = if (error is TimeoutCancellationException) {
                    appLocalized("微信支付超时，请稍后刷新订单状态")
                } else {
                    friendlyPaymentError(error.message, fallbackKey = "微信支付调起失败")
                }
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null,
                        actionMessage = message,
                        createdOrder = order
                    )
                }
            }
            .onSuccess { result ->
                when {
                    // Unlike the Alipay path, there is no processing branch here: any result that
                    // is neither success nor cancelled is shown as a failure.
                    result.isSuccess ->
                        handlePaymentSuccess(
                            authorization = authorization,
                            order = order,
                            orderId = orderId,
                            credential = credential,
                            isGuestOrder = isGuestOrder,
                            action = action,
                            channelLabel = "微信"
                        )
                    // A cancelled payment resets quietly with no message, the same as the Alipay
                    // path.
                    result.isCancelled ->
                        _uiState.update {
                            it.copy(
                                isCreatingOrder = false,
                                isPaymentSubmitting = false,
                                processingPaymentAction = null,
                                actionMessage = null,
                                createdOrder = order
                            )
                        }
                    else ->
                        _uiState.update {
                            it.copy(
                                isCreatingOrder = false,
                                isPaymentSubmitting = false,
                                processingPaymentAction = null,
                                actionMessage = result.failureMessage,
                                createdOrder = order
                            )
                        }
                }
            }
    }

    private suspend fun startQRCodePayment(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction
    ) {
        // The server returns the text the QR code encodes. It is kept in RecoveryQRPaymentState
        // together with the credentials, so later polls do not depend on the arguments passed
        // here.
        paymentRepository
            .createQRCodeOrder(
                authorization = authorization,
                orderId = orderId,
                action = action,
                credential = credential
            )
            .onSuccess { paymentUrl ->
                val qrPayment = RecoveryQRPaymentState(
                    orderId = orderId,
                    orderNo = order.displayOrderNo,
                    action = action,
                    qrText = paymentUrl,
                    authorization = authorization,
                    credential = credential
                )
                // The submitting flags are cleared while the QR dialog is open, so the screen
                // stays usable; a non-null qrPayment is what shows the dialog.
                _uiState.update {
                    it.copy(
                        paymentErrorMessage = null,
                        isCreatingOrder = false,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null,
                        createdOrder = order,
                        qrPayment = qrPayment
                    )
                }
                // A silent background wait. With 40 attempts, sync requests go out at indexes 0,
                // 4, …, 36 (10 of them) and 39 pauses of 3 s add up to about 117 s, plus request
                // time. Nothing is shown if the order is still unpaid.
                startQRCodePolling(
                    payment = qrPayment,
                    attempts = 40,
                    showUnpaidMessage = false
                )
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null,
                        paymentErrorMessage = friendlyPaymentError(
                            error.message,
                            fallbackKey = "支付二维码生成失败"
                        ),
                        createdOrder = order
                    )
                }
            }
    }

    fun closeQRCodePayment() {
        // Cancelling stops the background poll. createdOrder is kept, so the order stays visible
        // after the dialog closes.
        qrPaymentJob?.cancel()
        qrPaymentJob = null
        _uiState.update {
            it.copy(
                paymentErrorMessage = null,
                isPaymentSubmitting = false,
                processingPaymentAction = null,
                qrPayment = null,
                isQrPaymentChecking = false
            )
        }
    }

    fun confirmQRCodePayment() {
        // Confirmation works only while a QR payment is open.
        val qrPayment = _uiState.value.qrPayment ?: run {
            _uiState.update {
                it.copy(actionMessage = appLocalized("订单信息缺失，无法确认支付"))
            }
            return
        }
        // This replaces the running background poll, because startQRCodePolling cancels it. Two
        // attempts mean a sync, a 3 s pause and a plain read. If the order is still unpaid after
        // that, a message is shown and no background polling remains.
        startQRCodePolling(
            payment = qrPayment,
            attempts = 2,
            showUnpaidMessage = true
        )
    }

    private fun startQRCodePolling(
        payment: RecoveryQRPaymentState,
        attempts: Int,
        showUnpaidMessage: Boolean
    ) {
        qrPaymentJob?.cancel()
        qrPaymentJob = viewModelScope.launch {
            // isQrPaymentChecking stays true until the result is written below.
            _uiState.update { it.copy(isQrPaymentChecking = true) }
            // Any exception from polling counts as not paid. A poll that was cancelled meanwhile
            // writes nothing.
            val paymentStatus = runCatching {
                waitUntilPaid(
                    authorization = payment.authorization,
                    orderId = payment.orderId,
                    credential = payment.credential,
                    paymentMethod = payment.action.methodKey,
                    attempts = attempts
                )
            }.getOrNull()
            ensureActive()
            // A null status, from an exception or from every attempt failing, counts as unpaid.
            val isPaid = paymentStatus?.paid == true
            if (isPaid) {
                // Tracking is kept outside update because the update lambda can run more than once
                // when there is contention. It needs createdOrder to be present.
                _uiState.value.createdOrder?.let { AdAttributionService.trackPurchase(it, payment.action) }
            }
            _uiState.update { state ->
                if (isPaid) {
                    val order = state.createdOrder
                    if (order != null) {
                        // Guest status is inferred from the credential: createOrder gives a
                        // credential only to guest orders.
                        afterPaymentCompleted(
                            state = state,
                            authorization = payment.authorization,
                            order = order,
                            credential = payment.credential,
                            isGuestOrder = payment.credential != null
                        ).copy(
                            qrPayment = null,
                            isQrPaymentChecking = false
                        )
                    } else {
                        // The server says paid but no order is held locally, so only the QR state
                        // is cleared and the generic success message is shown.
                        state.copy(
                            isPaymentSubmitting = false,
                            processingPaymentAction = null,
                            qrPayment = null,
                            isQrPaymentChecking = false,
                            actionMessage = appLocalized("支付成功，请联系客服开始恢复")
                        )
                    }
                } else {
                    // On an unpaid result the QR dialog stays open so the user can confirm again.
                    // A silent poll keeps whatever actionMessage was already there.
                    state.copy(
                        isQrPaymentChecking = false,
                        actionMessage = if (showUnpaidMessage) {
                            appLocalized("未检测到支付成功，请稍后在订单列表刷新")
                        } else {
                            state.actionMessage
                        }
                    )
                }
            }
        }
    }

    private suspend fun handlePaymentSuccess(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        isGuestOrder: Boolean,
        action: PaymentAction,
        channelLabel: String
    ) {
        // Up to 20 attempts: syncs at indexes 0, 4, 8, 12 and 16, and 19 pauses of 3 s, about 57
        // s. The submitting flags stay set during the whole wait.
        val paymentStatus = waitUntilPaid(
            authorization = authorization,
            orderId = orderId,
            credential = credential,
            paymentMethod = action.methodKey,
            attempts = 20
        )
        // If the server has not confirmed in time, the message says the channel reported success
        // and the status will update later; the order is not marked as completed.
        val isPaid = paymentStatus?.paid == true
        if (isPaid) {
            AdAttributionService.trackPurchase(order, action)
        }
        _uiState.update {
            if (isPaid) {
                afterPaymentCompleted(
                    state = it,
                    authorization = authorization,
                    order = order,
                    credential = credential,
                    isGuestOrder = isGuestOrder
                )
            } else {
                it.copy(
                    isCreatingOrder = false,
                    isPaymentSubmitting = false,
                    processingPaymentAction = null,
                    createdOrder = order,
                    actionMessage = appLocalized("${channelLabel}已返回成功，订单状态稍后自动更新")
                )
            }
        }
    }

    private suspend fun handlePaymentProcessing(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction
    ) {
        // The sync result is ignored; the state below is written whatever it returned.
        syncPaymentStatus(
            authorization = authorization,
            orderId = orderId,
            credential = credential,
            paymentMethod = action.methodKey
        )
        _uiState.update {
            it.copy(
                isCreatingOrder = false,
                isPaymentSubmitting = false,
                processingPaymentAction = null,
                createdOrder = order,
                actionMessage = appLocalized("支付处理中，请稍后刷新订单状态")
            )
        }
    }

    private suspend fun waitUntilPaid(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String,
        attempts: Int = 20
    ): PaymentStatusDto? {
        // lastStatus holds only the latest result: a failed request overwrites it with null, so a
        // failed final attempt makes the function return null.
        var lastStatus: PaymentStatusDto? = null
        // With 0 attempts no request is made and null is returned.
        repeat(attempts) { index ->
            // Every fourth attempt asks the server to sync with the payment channel; the others only read the status.
            val statusResult = if (index == 0 || index % 4 == 0) {
                syncPaymentStatus(authorization, orderId, credential, paymentMethod)
            } else {
                paymentRepository.getPaymentStatus(
                    authorization = authorization,
                    orderId = orderId,
                    credential = credential
                )
            }
            // Returns as soon as a status reports paid, so the remaining pauses are skipped.
            lastStatus = statusResult.getOrNull()
            if (lastStatus?.paid == true) {
                return lastStatus
            }
            // No pause after the final attempt, so n attempts have n - 1 pauses.
            if (index < attempts - 1) {
                delay(3_000)
            }
        }
        return lastStatus
    }

    // Falls back to a plain status read when the sync request fails.
    private suspend fun syncPaymentStatus(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String
    ): Result<PaymentStatusDto> =
        paymentRepository
            .syncPaymentStatus(
                authorization = authorization,
                orderId = orderId,
                paymentMethod = paymentMethod,
                credential = credential
            )
            .takeIf { it.isSuccess }
            ?: paymentRepository.getPaymentStatus(
                authorization = authorization,
                orderId = orderId,
                credential = credential
            )

    private fun afterPaymentCompleted(
        state: RecoveryOrderUiState,
        authorization: String?,
        order: OrderItemDto,
        credential: OrderAccessCredential?,
        isGuestOrder: Boolean
    ): RecoveryOrderUiState {
        // This is a pure function of its arguments and the given state, with no side effects, so
        // callers can run it inside update lambdas.
        val bindingState = phoneBindingStateAfterPayment(
            authorization = authorization,
            order = order,
            credential = credential,
            isGuestOrder = isGuestOrder
        )
        // The generic success message is shown only when no phone-binding step follows; otherwise
        // the binding prompt takes its place.
        return state.copy(
            isCreatingOrder = false,
            isPaymentSubmitting = false,
            processingPaymentAction = null,
            createdOrder = order,
            phoneBinding = bindingState,
            showPhoneBindingSheet = false,
            phoneBindingErrorMessage = null,
            actionMessage = if (bindingState == null) appLocalized("支付成功，请联系客服开始恢复") else null
        )
    }

    private fun phoneBindingStateAfterPayment(
        authorization: String?,
        order: OrderItemDto,
        credential: OrderAccessCredential?,
        isGuestOrder: Boolean
    ): RecoveryPhoneBindingState? {
        // An order that already has a contact phone needs no binding.
        if (!order.contactPhone.isNullOrBlank()) return null
        return when {
            // A guest binding needs an order credential: the one from payment is used, or else the
            // order's own.
            isGuestOrder -> RecoveryPhoneBindingState(
                order = order,
                authorization = authorization,
                credential = credential ?: order.getAccessCredential(),
                mode = OrderPhoneBindingMode.GuestOrder
            )
            // Signed-in users bind the phone to their account rather than to the order.
            !authorization.isNullOrBlank() -> RecoveryPhoneBindingState(
                order = order,
                authorization = authorization,
                credential = null,
                mode = OrderPhoneBindingMode.Account
            )
            else -> null
        }
    }

    fun openPhoneBindingSheet() {
        // Does nothing when no binding is pending.
        _uiState.value.phoneBinding?.let {
            _uiState.update { state ->
                state.copy(showPhoneBindingSheet = true, phoneBindingErrorMessage = null)
            }
        }
    }

    fun sendPhoneBindingSmsCode(phone: String) {
        // Only the leading and trailing whitespace is trimmed; spaces inside the number still fail
        // validation.
        val normalizedPhone = phone.trim()
        if (!normalizedPhone.isValidPhone()) {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        // The duplicate guard comes after validation, so invalid input is still reported while a
        // send is running.
        if (_uiState.value.isPhoneBindingSendingCode) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isPhoneBindingSendingCode = true,
                    phoneBindingErrorMessage = null
                )
            }
            authRepository
                .sendSmsCode(normalizedPhone)
                .onSuccess { devCode ->
                    _uiState.update {
                        it.copy(
                            isPhoneBindingSendingCode = false,
                            phoneBindingErrorMessage = devCode?.let { appLocalized("验证码已发送：") + it }
                                ?: appLocalized("验证码已发送，请查收短信")
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isPhoneBindingSendingCode = false,
                            phoneBindingErrorMessage = friendlySmsSendError(error.message)
                        )
                    }
                }
        }
    }

    fun submitPhoneBinding(
        phone: String,
        code: String,
        deviceInfo: AndroidDeviceInfo
    ) {
        // The pending binding is captured at call time; the coroutine below uses this snapshot
        // even if the state changes.
        val binding = _uiState.value.phoneBinding ?: run {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("订单信息缺失，无法绑定手机号")) }
            return
        }
        val normalizedPhone = phone.trim()
        val normalizedCode = code.trim()

        if (!normalizedPhone.isValidPhone()) {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        // Accepts 4 to 6 digits only: "1234" and "123456" pass, "123" and "12a4" fail.
        if (!normalizedCode.matches(Regex("^\\d{4,6}$"))) {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("请输入4-6位数字验证码")) }
            return
        }
        // Ignores a second submit while one is still running.
        if (_uiState.value.isPhoneBindingSubmitting) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = true,
                    phoneBindingErrorMessage = null
                )
            }
            // The mode was fixed by phoneBindingStateAfterPayment when the payment completed.
            when (binding.mode) {
                OrderPhoneBindingMode.GuestOrder ->
                    bindGuestOrderPhone(binding, normalizedPhone, normalizedCode, deviceInfo)
                OrderPhoneBindingMode.Account ->
                    bindAccountPhone(binding, normalizedPhone, normalizedCode)
            }
        }
    }

    private suspend fun bindGuestOrderPhone(
        binding: RecoveryPhoneBindingState,
        phone: String,
        code: String,
        deviceInfo: AndroidDeviceInfo
    ) {
        // Binding a guest order needs both the order id and the access credential.
        val orderId = binding.order.id?.takeIf { it.isNotBlank() }
        val credential = binding.credential
        if (orderId == null || credential == null) {
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = false,
                    phoneBindingErrorMessage = appLocalized("游客订单访问凭证缺失，请稍后重试")
                )
            }
            return
        }

        // autoLogin lets the server create an account. A returned auth result becomes a
        // session.
        orderRepository
            .bindContactPhone(
                authorization = binding.authorization,
                orderId = orderId,
                phone = phone,
                code = code,
                credential = credential,
                autoLogin = true,
                deviceInfo = deviceInfo.toAuthDeviceInfoDto()
            )
            .onSuccess { result ->
                val order = result.order ?: binding.order.copy(contactPhone = phone)
                // The server's updated order is preferred; otherwise the local order is copied
                // with the new phone. A session is created only when the auth result carries a
                // non-blank token.
                val session = result.auth?.toAuthSession(fallbackPhone = phone)
                // Login attribution is tracked only when the server returned an auth result.
                result.auth?.trackAttributionAfterAutoLogin("phone")
                // Clearing phoneBinding stops openPhoneBindingSheet from reopening the sheet. A
                // new session is passed to the UI through boundSession.
                _uiState.update {
                    it.copy(
                        isPhoneBindingSubmitting = false,
                        showPhoneBindingSheet = false,
                        createdOrder = order,
                        boundSession = session,
                        actionMessage = appLocalized("手机号绑定成功，请联系客服开始恢复"),
                        phoneBinding = null,
                        phoneBindingErrorMessage = null
                    )
                }
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isPhoneBindingSubmitting = false,
                        phoneBindingErrorMessage = friendlyPhoneBindingError(error.message)
                    )
                }
            }
    }

    private suspend fun bindAccountPhone(
        binding: RecoveryPhoneBindingState,
        phone: String,
        code: String
    ) {
        // Account binding needs a non-blank authorization, which comes from the payment flow.
        val authorization = binding.authorization?.takeIf { it.isNotBlank() }
        if (authorization == null) {
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = false,
                    phoneBindingErrorMessage = appLocalized("登录状态失效，请重新登录后绑定手机号")
                )
            }
            return
        }

        authRepository
            .changePhone(
                authorization = authorization,
                newPhone = phone,
                code = code
            )
            .onSuccess { user ->
                val token = authorization.removePrefix("Bearer").trim().takeIf { it.isNotBlank() }
                // The token is the authorization with a leading "Bearer" removed and trimmed, for
                // example "Bearer abc" becomes "abc". A blank result leaves boundSession null.
                // createdOrder is not updated here, so its contactPhone stays as it was.
                _uiState.update {
                    it.copy(
                        isPhoneBindingSubmitting = false,
                        showPhoneBindingSheet = false,
                        boundSession = token?.let { value ->
                            AuthSession(
                                token = value,
                                userId = user.id,
                                phone = user.phone ?: phone
                            )
                        },
                        actionMessage = appLocalized("手机号绑定成功，请联系客服开始恢复"),
                        phoneBinding = null,
                        phoneBindingErrorMessage = null
                    )
                }
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isPhoneBindingSubmitting = false,
                        phoneBindingErrorMessage = friendlyPhoneBindingError(error.message)
                    )
                }
            }
    }

    fun consumeBoundSession() {
        // One-shot value: the UI should call this after saving the session, or it will be handled
        // again on the next collection.
        _uiState.update { it.copy(boundSession = null) }
    }

    fun consumeActionMessage() {
        // One-shot value: clearing it after display stops the same message from being shown again.
        _uiState.update { it.copy(actionMessage = null) }
    }

    /**
     * Exactly 11 digits, starting with 1 and then a digit from 3 to 9; a second digit of 0, 1 or 2
     * is rejected.
     */
    private fun String.isValidPhone(): Boolean = matches(Regex("^1[3-9]\\d{9}$"))

    /**
     * A field-by-field copy of the device data sent with the guest phone binding.
     */
    private fun AndroidDeviceInfo.toAuthDeviceInfoDto(): AuthDeviceInfoDto =
        AuthDeviceInfoDto(
            deviceId = deviceId,
            androidId = androidId,
            deviceModel = deviceModel,
            deviceBrand = deviceBrand,
            systemVersion = systemVersion,
            storageTotal = storageTotal,
            storageUsed = storageUsed,
            channelSource = channelSource
        )

    /**
     * A missing or blank token gives no session. The user id comes from the top-level field first,
     * then from the nested user; the phone falls back to the number the user typed.
     */
    private fun SmsLoginResponseDto.toAuthSession(fallbackPhone: String): AuthSession? {
        val currentToken = token?.takeIf { it.isNotBlank() } ?: return null
        return AuthSession(
            token = currentToken,
            userId = userId ?: user?.id,
            phone = user?.phone ?: fallbackPhone
        )
    }

    private fun SmsLoginResponseDto.trackAttributionAfterAutoLogin(method: String) {
        // Without a non-blank token nothing is tracked.
        val currentToken = token?.takeIf { it.isNotBlank() } ?: return
        val currentUserId = userId ?: user?.id
        // An explicit isNewUser wins. Otherwise a loginCount of 1 means new, while 3 or a missing
        // count means not new.
        val isNewUser = isNewUser ?: (user?.loginCount == 1)
        // Login is tracked first, then registration for a first login, then the click id is
        // reported to the server.
        AdAttributionService.trackLogin(method)
        AdAttributionService.trackRegisterIfFirstLogin(
            userId = currentUserId,
            method = method,
            loginCount = user?.loginCount,
            isNewUser = isNewUser
        )
        // The token is sent again with the "Bearer " prefix for the backend report.
        AdAttributionService.reportClickidToBackend(
            accessToken = "Bearer $currentToken",
            registerAsNewUser = isNewUser,
            registrationMethod = method
        )
    }
}
