/*
 * Drives the profile and membership screen: it loads the current user (or only guest data when
 * signed out), membership plans, system config and member-center content into one ProfileUiState
 * flow, and runs the membership purchase. A purchase goes from createMembershipOrder to
 * continueMembershipPayment and then to the Alipay app, WeChat app or QR-code branch, each ending
 * in a state update that clears the isCreatingOrder and isPaymentSubmitting flags. Paid status is
 * confirmed by polling the server through waitForPaid and syncPaymentStatus. A confirmed payment
 * may leave a phone-binding step that submitPhoneBinding finishes, handing a session to the UI
 * until consumeBoundSession clears it. All changes go through _uiState.update, mostly inside
 * viewModelScope coroutines, and the QR poll is the only job kept in a field so it can be replaced
 * or cancelled.
 */
package cn.lormenia.datarecovery.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.attribution.AdAttributionService
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.auth.AuthDeviceInfoDto
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.auth.AuthUserDto
import cn.lormenia.datarecovery.data.auth.SmsLoginResponseDto
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.home.HomeRepository
import cn.lormenia.datarecovery.data.membership.MembershipPlanDto
import cn.lormenia.datarecovery.data.membership.MembershipRepository
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.accessCredential
import cn.lormenia.datarecovery.data.payment.AlipayPaymentResult
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.data.payment.PaymentStatusDto
import cn.lormenia.datarecovery.data.payment.WeChatAppPayResponse
import cn.lormenia.datarecovery.data.payment.WeChatPaymentResult
import cn.lormenia.datarecovery.ui.auth.friendlyPhoneBindingError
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
 * Each repository defaults to a fresh instance, so a factory or test can pass substitutes.
 * AdAttributionService is called directly by name rather than injected.
 */
class ProfileViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val membershipRepository: MembershipRepository = MembershipRepository(),
    private val orderRepository: OrderRepository = OrderRepository(),
    private val paymentRepository: PaymentRepository = PaymentRepository(),
    private val homeRepository: HomeRepository = HomeRepository(),
    private val systemConfigRepository: SystemConfigRepository = SystemConfigRepository()
) : ViewModel() {
    /**
     * Single source of truth for the screen. Every method writes through update, so coroutines
     * finishing in any order each apply their change to the latest value instead of overwriting
     * one another.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()
    /**
     * Holds only the QR status poll, so a new poll or closing the sheet can cancel the previous
     * one. App-channel payments run in viewModelScope without a stored handle.
     */
    private var qrPaymentJob: Job? = null

    /**
     * Blank or null authorization is treated as signed out. Both branches call the repositories
     * one after another, not in parallel. A failed plan or config load keeps the previous plans or
     * config, and a config failure never surfaces as loadError.
     */
    fun refresh(authorization: String?) {
        val authHeader = authorization?.takeIf { it.isNotBlank() }
        if (authHeader == null) {
            viewModelScope.launch {
                // The signed-out path wipes any user and membership, so an account from an earlier
                // session is not shown.
                _uiState.update { it.copy(isLoading = true, user = null, membership = null, loadError = null) }
                val plansResult = membershipRepository.loadPlans()
                val systemConfigResult = systemConfigRepository.loadSystemConfig()
                _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        user = null,
                        membership = null,
                        plans = plansResult.getOrElse { state.plans },
                        loadError = plansResult.exceptionOrNull()?.let { friendlyProfileLoadError(it.message, "会员套餐加载失败") },
                        systemConfig = systemConfigResult.getOrElse { state.systemConfig }
                    )
                }
            }
            // Returning here makes the signed-out coroutine the only one launched for this call.
            return
        }
        viewModelScope.launch {
            // The spinner shows only when no user is loaded yet, so a refresh after payment keeps
            // the existing profile on screen.
            _uiState.update { it.copy(isLoading = it.user == null, loadError = null) }
            val userResult = authRepository.getCurrentUser(authHeader)
            val plansResult = membershipRepository.loadPlans()
            val systemConfigResult = systemConfigRepository.loadSystemConfig()
            // Unlike plans, a failed user fetch sets user and membership to null rather than
            // keeping the old ones.
            val user = userResult.getOrNull()
            // When both user and plan loads fail, only the user error is shown, because the elvis
            // reaches the plan error only when the user result succeeded.
            _uiState.update { state ->
                state.copy(
                    isLoading = false,
                    user = user,
                    membership = user?.membership,
                    plans = plansResult.getOrElse { state.plans },
                    loadError = userResult.exceptionOrNull()?.let { friendlyProfileLoadError(it.message, "用户资料加载失败") }
                        ?: plansResult.exceptionOrNull()?.let { friendlyProfileLoadError(it.message, "会员套餐加载失败") },
                    systemConfig = systemConfigResult.getOrElse { state.systemConfig }
                )
            }
        }
    }

    /**
     * Lets a caller push a user it already holds without a network round-trip. Membership is taken
     * from that user.
     */
    fun applyUser(user: AuthUserDto) {
        _uiState.update { it.copy(user = user, membership = user.membership) }
    }

    /**
     * Clearing paymentError here drops an error left by the previously chosen channel.
     */
    fun selectPaymentAction(action: PaymentAction) {
        _uiState.update { it.copy(selectedPaymentAction = action, paymentError = null) }
    }

    /**
     * The loading flag is set synchronously, before the coroutine starts, so the UI sees it
     * immediately.
     */
    fun loadPaymentActions() {
        _uiState.update { it.copy(isPaymentActionsLoading = true, paymentError = null) }
        viewModelScope.launch {
            // On success, the current choice survives only if the new list still contains it, else
            // the first action is chosen. An empty list yields null, which createMembershipOrder
            // then rejects. On failure the list and the choice are both cleared.
            paymentRepository.loadAvailableActions()
                .onSuccess { actions ->
                    _uiState.update { state ->
                        state.copy(
                            paymentActions = actions,
                            selectedPaymentAction = state.selectedPaymentAction
                                ?.takeIf { it in actions }
                                ?: actions.firstOrNull(),
                            isPaymentActionsLoading = false,
                            paymentError = null
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { state ->
                        state.copy(
                            paymentActions = emptyList(),
                            selectedPaymentAction = null,
                            isPaymentActionsLoading = false,
                            paymentError = friendlyPaymentError(error.message, "支付方式加载失败")
                        )
                    }
                }
        }
    }

    /**
     * Returns early while a load is in progress, so repeated opens do not stack requests. The flag
     * is set before launching, so the guard holds from the first call.
     */
    fun loadMemberCenterContent() {
        if (_uiState.value.isMemberContentLoading) return
        _uiState.update { it.copy(isMemberContentLoading = true, memberContentError = null) }
        viewModelScope.launch {
            val pageResult = homeRepository.loadMemberPageContent()
            val projectsResult = homeRepository.loadMembershipContentProjects()
            // Each failed part keeps its previous content. Both failures share the same fallback
            // text, and the page error takes precedence.
            _uiState.update { state ->
                state.copy(
                    memberPageContent = pageResult.getOrElse { state.memberPageContent },
                    membershipContentProjects = projectsResult.getOrElse { state.membershipContentProjects },
                    isMemberContentLoading = false,
                    memberContentError = pageResult.exceptionOrNull()?.let { friendlyProfileLoadError(it.message, "会员内容加载失败") }
                        ?: projectsResult.exceptionOrNull()?.let { friendlyProfileLoadError(it.message, "会员内容加载失败") }
                )
            }
        }
    }

    /**
     * Entry point for buying a plan. Guests are identified by guestId and logged-in users by the
     * header, and a guest id is dropped whenever a header is present. Checks run in a fixed order
     * (identity, plan type, payment action, then busy flags), so the first missing input decides
     * the message shown.
     */
    fun createMembershipOrder(
        authorization: String?,
        plan: MembershipPlanDto,
        guestId: String? = null,
        channelSource: String? = null,
        launchAlipayPayment: suspend (String) -> AlipayPaymentResult,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        val authHeader = authorization?.takeIf { it.isNotBlank() }
        val normalizedGuestId = guestId?.takeIf { authHeader == null && it.isNotBlank() }
        // A plan without a non-blank planType cannot be ordered, since the order request is built
        // from it.
        val planType = plan.planType?.takeIf { it.isNotBlank() }
        val action = _uiState.value.selectedPaymentAction
        // Captured once, so the coroutine below branches on the caller's identity at the time of
        // the call, not on later state.
        val isGuest = authHeader == null
        if (authHeader == null && normalizedGuestId == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("游客身份生成失败，请稍后重试")) }
            return
        }
        if (planType == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("会员套餐信息缺失")) }
            return
        }
        if (action == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("请选择支付方式")) }
            return
        }
        // Ignores calls while an order or payment is underway. Both flags are set together below,
        // and each branch of the payment flow that ends the attempt clears both.
        if (_uiState.value.isCreatingOrder || _uiState.value.isPaymentSubmitting) return

        // Setting the flags before launch closes the window in which a second call could pass the
        // check above. createdOrder is reset so a previous order is not reused.
        _uiState.update {
            it.copy(
                isCreatingOrder = true,
                createdOrder = null,
                actionMessage = null,
                paymentError = null,
                isPaymentSubmitting = true,
                pendingPaymentAction = action
            )
        }
        viewModelScope.launch {
            // The ad click id is read at order time and sent with the request. A null
            // channelSource is passed through as is.
            val orderResult = orderRepository.createOrder(
                authorization = authHeader,
                request = CreateOrderRequest(
                    planType = planType,
                    guestId = normalizedGuestId,
                    oceanengineClickid = AdAttributionService.getCurrentClickidForBackend(),
                    channelSource = channelSource
                )
            )
            // trackCheckout runs as soon as the order exists, before the credential check, so even
            // an order that cannot be paid here is counted.
            orderResult
                .onSuccess { order ->
                    AdAttributionService.trackCheckout(order)
                    // Guests need an access credential to pay. The order's own credential is
                    // preferred; otherwise one is assembled from the guest id and a non-blank
                    // orderAccessToken. Logged-in users pay with the header only.
                    val credential = if (isGuest) {
                        order.accessCredential
                            ?: normalizedGuestId?.let { gid ->
                                order.orderAccessToken?.takeIf { it.isNotBlank() }?.let { token ->
                                    OrderAccessCredential(guestId = gid, orderAccessToken = token)
                                }
                            }
                    } else {
                        null
                    }
                    // Without a credential, the order is kept in createdOrder and the user is sent
                    // to the order page instead of calling the payment endpoints.
                    if (isGuest && credential == null) {
                        _uiState.update {
                            it.copy(
                                isCreatingOrder = false,
                                createdOrder = order,
                                actionMessage = appLocalized("会员订单已创建，但缺少游客支付凭证，请到订单页稍后处理"),
                                isPaymentSubmitting = false,
                                pendingPaymentAction = null
                            )
                        }
                        return@launch
                    }
                    // Runs inside the same coroutine, so the busy flags stay set until the chosen
                    // channel reaches a final state.
                    continueMembershipPayment(
                        authHeader,
                        order,
                        action,
                        credential,
                        launchAlipayPayment,
                        launchWeChatPayment
                    )
                }
                .onFailure { error ->
                    _uiState.update {
                        // Order-creation failures go to actionMessage through
                        // friendlyMembershipOrderError, and createdOrder stays null as set above.
                        it.copy(
                            isCreatingOrder = false,
                            actionMessage = friendlyMembershipOrderError(error.message),
                            isPaymentSubmitting = false,
                            pendingPaymentAction = null
                        )
                    }
                }
        }
    }

    /**
     * Routes a created order to the branch matching the chosen action. Authorization and
     * credential are passed through unchanged, so every later status call authenticates the same
     * way order creation did.
     */
    private suspend fun continueMembershipPayment(
        authorization: String?,
        order: OrderItemDto,
        action: PaymentAction,
        credential: OrderAccessCredential?,
        launchAlipayPayment: suspend (String) -> AlipayPaymentResult,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        // A blank id counts as missing, since every payment endpoint below is keyed by it.
        val orderId = order.id?.takeIf { it.isNotBlank() }
        if (orderId == null) {
            _uiState.update {
                it.copy(
                    isCreatingOrder = false,
                    createdOrder = order,
                    actionMessage = appLocalized("订单信息缺失，无法发起支付"),
                    isPaymentSubmitting = false,
                    pendingPaymentAction = null
                )
            }
            return
        }
        // Free or already paid orders complete without launching a payment channel.
        if (order.displayPrice <= 0.0 || order.statusKey == "paid") {
            // The purchase is tracked with the selected action even though no channel was
            // launched.
            AdAttributionService.trackPurchase(order, action)
            _uiState.update { state ->
                afterMembershipPaymentCompleted(
                    state = state,
                    authorization = authorization,
                    order = order,
                    credential = credential
                )
            }
            // refresh reloads the user so the new membership appears. It launches its own
            // coroutine and is not awaited.
            refresh(authorization)
            return
        }
        // Both QR actions share one branch because the server returns QR text to display rather
        // than a payload for an on-device SDK call.
        when (action) {
            PaymentAction.AlipayApp ->
                startAlipayPayment(authorization, order, orderId, credential, action, launchAlipayPayment)

            PaymentAction.WeChatApp ->
                startWeChatPayment(authorization, order, orderId, credential, action, launchWeChatPayment)

            PaymentAction.WeChatNative,
            PaymentAction.AlipayQRCode ->
                startQRCodePayment(authorization, order, orderId, credential, action)
        }
    }

    /**
     * Works in two stages: the server creates the Alipay order string, then the caller-supplied
     * launcher hands it to the SDK. Server failures land in paymentError, while launcher
     * exceptions and unsuccessful results land in actionMessage, so the UI can show them in
     * different places.
     */
    private suspend fun startAlipayPayment(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        launchAlipayPayment: suspend (String) -> AlipayPaymentResult
    ) {
        paymentRepository.createAlipayAppOrder(authorization, orderId, credential)
            .onSuccess { orderString ->
                runCatching { launchAlipayPayment(orderString) }
                    .onSuccess { payResult ->
                        if (payResult.isSuccess) {
                            // An SDK success still has to be confirmed by the server through
                            // polling before membership is granted.
                            handlePaymentSuccess(authorization, order, orderId, credential, action, "支付宝")
                        } else if (payResult.isProcessing) {
                            // Only this Alipay branch distinguishes a processing result. It
                            // triggers one status sync and tells the user to check later.
                            handlePaymentProcessing(authorization, order, orderId, credential, action)
                        } else if (payResult.isCancelled) {
                            // A cancellation clears the flags with no message and leaves
                            // createdOrder set to this order.
                            _uiState.update {
                                it.copy(
                                    isCreatingOrder = false,
                                    createdOrder = order,
                                    actionMessage = null,
                                    isPaymentSubmitting = false,
                                    pendingPaymentAction = null
                                )
                            }
                        } else {
                            _uiState.update {
                                it.copy(
                                    isCreatingOrder = false,
                                    createdOrder = order,
                                    actionMessage = payResult.failureMessage,
                                    isPaymentSubmitting = false,
                                    pendingPaymentAction = null
                                )
                            }
                        }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            it.copy(
                                isCreatingOrder = false,
                                createdOrder = order,
                                actionMessage = friendlyPaymentError(error.message, "支付宝支付调起失败"),
                                isPaymentSubmitting = false,
                                pendingPaymentAction = null
                            )
                        }
                    }
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        createdOrder = order,
                        paymentError = friendlyPaymentError(error.message, "支付宝下单失败"),
                        isPaymentSubmitting = false,
                        pendingPaymentAction = null
                    )
                }
            }
    }

    /**
     * Same two-stage shape as the Alipay path, but the WeChat result is not checked for a
     * processing state here. Anything neither successful nor cancelled is treated as a failure.
     */
    private suspend fun startWeChatPayment(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        paymentRepository.createWeChatAppOrder(authorization, orderId, credential)
            .onSuccess { payload ->
                runCatching { launchWeChatPayment(payload) }
                    .onSuccess { payResult ->
                        if (payResult.isSuccess) {
                            handlePaymentSuccess(authorization, order, orderId, credential, action, "微信")
                        } else if (payResult.isCancelled) {
                            _uiState.update {
                                it.copy(
                                    isCreatingOrder = false,
                                    createdOrder = order,
                                    actionMessage = null,
                                    isPaymentSubmitting = false,
                                    pendingPaymentAction = null
                                )
                            }
                        } else {
                            _uiState.update {
                                it.copy(
                                    isCreatingOrder = false,
                                    createdOrder = order,
                                    actionMessage = payResult.failureMessage,
                                    isPaymentSubmitting = false,
                                    pendingPaymentAction = null
                                )
                            }
                        }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            // runCatching also catches TimeoutCancellationException, since it is a
                            // cancellation exception. A timeout raised inside the launcher
                            // therefore yields a message asking the user to refresh the order
                            // later, instead of the generic launch error.
                            it.copy(
                                isCreatingOrder = false,
                                createdOrder = order,
                                actionMessage = if (error is TimeoutCancellationException) {
                                    appLocalized("微信支付超时，请稍后刷新订单状态")
                                } else {
                                    friendlyPaymentError(error.message, "微信支付调起失败")
                                },
                                isPaymentSubmitting = false,
                                pendingPaymentAction = null
                            )
                        }
                    }
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        createdOrder = order,
                        paymentError = friendlyPaymentError(error.message, "微信下单失败"),
                        isPaymentSubmitting = false,
                        pendingPaymentAction = null
                    )
                }
            }
    }

    /**
     * Asks the server for QR text for the chosen action and stores it in MemberQRPaymentState with
     * everything later polling needs. It then starts a long background poll. The busy flags are
     * cleared here, before payment, so the QR sheet rather than the order button now represents
     * the pending payment.
     */
    private suspend fun startQRCodePayment(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction
    ) {
        paymentRepository.createQRCodeOrder(authorization, orderId, action, credential)
            .onSuccess { qrCodeUrl ->
                val payment = MemberQRPaymentState(
                    orderId = orderId,
                    orderNo = order.displayOrderNo,
                    action = action,
                    qrText = qrCodeUrl,
                    authorization = authorization,
                    credential = credential
                )
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        createdOrder = order,
                        paymentError = null,
                        isPaymentSubmitting = false,
                        pendingPaymentAction = null,
                        qrPayment = payment
                    )
                }
                // 40 attempts mean 39 waits of 3 s, about 117 s, with a server sync on attempts 0,
                // 4, … 36. With showFailure false, a poll that ends unpaid stays quiet and leaves
                // the sheet open.
                startQRCodePolling(payment, 40, false)
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isCreatingOrder = false,
                        createdOrder = order,
                        paymentError = friendlyPaymentError(error.message, "支付二维码生成失败"),
                        isPaymentSubmitting = false,
                        pendingPaymentAction = null
                    )
                }
            }
    }

    /**
     * Cancelling the job means its own completion code never runs, so isQrPolling and the busy
     * flags are reset here instead.
     */
    fun closeQRCodePayment() {
        qrPaymentJob?.cancel()
        qrPaymentJob = null
        _uiState.update {
            it.copy(
                qrPayment = null,
                isQrPolling = false,
                paymentError = null,
                isPaymentSubmitting = false,
                pendingPaymentAction = null
            )
        }
    }

    /**
     * Replaces any running background poll with a short one: a server sync on attempt 0, a 3 s
     * wait, then a plain status read. It reports failure, and afterwards no background poll
     * remains.
     */
    fun confirmQRCodePayment() {
        val payment = _uiState.value.qrPayment ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("订单信息缺失，无法确认支付")) }
            return
        }
        startQRCodePolling(payment, attempts = 2, showFailure = true)
    }

    /**
     * At most one poll exists, because the previous job is cancelled before the new one is stored.
     */
    private fun startQRCodePolling(
        payment: MemberQRPaymentState,
        attempts: Int,
        showFailure: Boolean
    ) {
        qrPaymentJob?.cancel()
        qrPaymentJob = viewModelScope.launch {
            _uiState.update { it.copy(isQrPolling = true) }
            // Any exception from polling counts as "not paid", so the QR sheet stays open for a
            // retry. A poll that was cancelled meanwhile writes nothing.
            val paidStatus = runCatching {
                // Uses the authorization and credential captured when the QR was created, not
                // current state, so a later login or logout does not change how the poll
                // authenticates.
                waitForPaid(
                    authorization = payment.authorization,
                    orderId = payment.orderId,
                    credential = payment.credential,
                    paymentMethod = payment.action.methodKey,
                    attempts = attempts
                )
            }.getOrNull()
            // runCatching catches CancellationException too, so this check rethrows it when the
            // job was cancelled during waitForPaid.
            ensureActive()

            if (paidStatus?.paid == true) {
                // The order comes from state rather than from the payment snapshot. If
                // createdOrder has been cleared, tracking is skipped and
                // afterMembershipPaymentCompleted offers no phone binding.
                _uiState.value.createdOrder?.let { order ->
                    AdAttributionService.trackPurchase(order, payment.action)
                }
                _uiState.update { state ->
                    afterMembershipPaymentCompleted(
                        state = state,
                        authorization = payment.authorization,
                        order = state.createdOrder,
                        credential = payment.credential
                    ).copy(
                        qrPayment = null,
                        isQrPolling = false
                    )
                }
                // The snapshot's authorization is used, so a guest purchase refreshes down the
                // signed-out path.
                refresh(payment.authorization)
            } else {
                _uiState.update { state ->
                    state.copy(
                        actionMessage = if (showFailure) {
                            // Only the user-triggered confirm shows this message; the background
                            // poll keeps whatever message was already there.
                            appLocalized("未检测到支付成功，请稍后在订单列表刷新")
                        } else {
                            state.actionMessage
                        },
                        isQrPolling = false
                    )
                }
            }
        }
    }

    /**
     * Polls with the default 20 attempts (up to 19 waits of 3 s, about 57 s) after the SDK reports
     * success. paymentName is used only in the fallback message.
     */
    private suspend fun handlePaymentSuccess(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        paymentName: String
    ) {
        val paidStatus = waitForPaid(
            authorization = authorization,
            orderId = orderId,
            credential = credential,
            paymentMethod = action.methodKey
        )

        if (paidStatus?.paid == true) {
            AdAttributionService.trackPurchase(order, action)
            _uiState.update { state ->
                afterMembershipPaymentCompleted(
                    state = state,
                    authorization = authorization,
                    order = order,
                    credential = credential
                )
            }
            refresh(authorization)
        } else {
            // If the server has not reported paid in time, the order stays in createdOrder and the
            // message says membership will update later. No background poll is started here.
            _uiState.update {
                it.copy(
                    isCreatingOrder = false,
                    createdOrder = order,
                    actionMessage = appLocalized("${paymentName}已返回成功，会员状态稍后自动更新"),
                    isPaymentSubmitting = false,
                    pendingPaymentAction = null
                )
            }
        }
    }

    /**
     * The result of this sync is discarded; it only asks the server to check the channel once.
     */
    private suspend fun handlePaymentProcessing(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction
    ) {
        syncPaymentStatus(authorization, orderId, credential, action.methodKey)
        _uiState.update {
            it.copy(
                isCreatingOrder = false,
                createdOrder = order,
                actionMessage = appLocalized("支付处理中，请稍后刷新会员状态"),
                isPaymentSubmitting = false,
                pendingPaymentAction = null
            )
        }
    }

    /**
     * Returns as soon as a status says paid; otherwise returns the last read, which is null when
     * the final attempt failed, even if earlier reads succeeded. With attempts set to 0, no
     * request is made and null is returned.
     */
    private suspend fun waitForPaid(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String,
        attempts: Int = 20
    ): PaymentStatusDto? {
        var latest: PaymentStatusDto? = null
        repeat(attempts) { attempt ->
            // The first and every fourth attempt asks the server to sync with the channel; others only read the status.
            val result = if (attempt == 0 || attempt % 4 == 0) {
                syncPaymentStatus(authorization, orderId, credential, paymentMethod)
            } else {
                paymentRepository.getPaymentStatus(authorization, orderId, credential)
            }
            latest = result.getOrNull()
            if (latest?.paid == true) return latest
            // There is no delay after the last attempt, so the total wait is (attempts − 1) × 3 s
            // plus request time.
            if (attempt < attempts - 1) {
                delay(3000)
            }
        }
        return latest
    }

    /**
     * A failed sync falls back to a plain status read, and that read's own failure is returned as
     * is. Callers therefore see a failure only when both calls fail.
     */
    private suspend fun syncPaymentStatus(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String
    ): Result<PaymentStatusDto> {
        return paymentRepository.syncPaymentStatus(authorization, orderId, paymentMethod, credential)
            .fold(
                onSuccess = { Result.success(it) },
                onFailure = { paymentRepository.getPaymentStatus(authorization, orderId, credential) }
            )
    }

    /**
     * Pure state transform used by every completion path. When a phone-binding step is needed,
     * createdOrder is kept for it and the success message is withheld. The sheet stays hidden
     * until openPhoneBindingSheet.
     */
    private fun afterMembershipPaymentCompleted(
        state: ProfileUiState,
        authorization: String?,
        order: OrderItemDto?,
        credential: OrderAccessCredential?
    ): ProfileUiState {
        val phoneBinding = phoneBindingStateAfterPayment(state, authorization, order, credential)
        return state.copy(
            isCreatingOrder = false,
            createdOrder = if (phoneBinding == null) null else order,
            actionMessage = if (phoneBinding == null) appLocalized("支付成功！") else null,
            isPaymentSubmitting = false,
            pendingPaymentAction = null,
            qrPayment = null,
            isQrPolling = false,
            phoneBinding = phoneBinding,
            isPhoneBindingSheetVisible = false,
            phoneBindingMessage = null
        )
    }

    /**
     * Guest-order binding is checked first: any credential, passed in or carried by the order,
     * plus a blank contact phone selects it, whether or not a header is present. Otherwise,
     * account binding applies to a logged-in user whose loaded profile has no phone. Null means
     * there is nothing to bind.
     */
    private fun phoneBindingStateAfterPayment(
        state: ProfileUiState,
        authorization: String?,
        order: OrderItemDto?,
        credential: OrderAccessCredential?
    ): MemberPhoneBindingState? {
        // Without an order there is nothing to attach a binding to, as when the QR poll finds
        // createdOrder cleared.
        order ?: return null
        val effectiveCredential = credential ?: order.accessCredential
        if (effectiveCredential != null && order.contactPhone.isNullOrBlank()) {
            return MemberPhoneBindingState(
                order = order,
                authorization = authorization,
                credential = effectiveCredential,
                mode = MemberPhoneBindingMode.GuestOrder
            )
        }
        val authHeader = authorization?.takeIf { it.isNotBlank() }
        if (authHeader != null && state.user?.phone.isNullOrBlank()) {
            return MemberPhoneBindingState(
                order = order,
                authorization = authHeader,
                credential = null,
                mode = MemberPhoneBindingMode.Account
            )
        }
        return null
    }

    /**
     * Does nothing unless a completed payment left binding state behind.
     */
    fun openPhoneBindingSheet() {
        if (_uiState.value.phoneBinding == null) return
        _uiState.update {
            it.copy(
                isPhoneBindingSheetVisible = true,
                phoneBindingMessage = null
            )
        }
    }

    /**
     * The phone is validated before the busy check, so invalid input always gets a message.
     */
    fun sendPhoneBindingSmsCode(phone: String) {
        val normalizedPhone = phone.trim()
        if (!isValidPhone(normalizedPhone)) {
            _uiState.update { it.copy(phoneBindingMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        // Skips a repeat send while one is pending. The flag itself is set inside the coroutine
        // below.
        if (_uiState.value.isPhoneBindingSendingCode) return
        viewModelScope.launch {
            _uiState.update { it.copy(isPhoneBindingSendingCode = true, phoneBindingMessage = null) }
            authRepository.sendSmsCode(normalizedPhone)
                .onSuccess { debugCode ->
                    _uiState.update {
                        it.copy(
                            isPhoneBindingSendingCode = false,
                            phoneBindingMessage = debugCode?.let { code -> appLocalized("验证码已发送：") + code }
                                ?: appLocalized("验证码已发送，请查收短信")
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isPhoneBindingSendingCode = false,
                            phoneBindingMessage = friendlySmsSendError(error.message)
                        )
                    }
                }
        }
    }

    /**
     * Validation runs in order: binding state, phone, 4–6 digit code, busy flag. Each failure
     * writes only phoneBindingMessage and leaves the sheet open. For example, a code " 1234 " is
     * trimmed to 1234 and passes, while 123 or 1234567 fails.
     */
    fun submitPhoneBinding(phone: String, code: String, deviceInfo: AndroidDeviceInfo) {
        val binding = _uiState.value.phoneBinding ?: run {
            _uiState.update { it.copy(phoneBindingMessage = appLocalized("订单信息缺失，无法绑定手机号")) }
            return
        }
        val normalizedPhone = phone.trim()
        val normalizedCode = code.trim()
        if (!isValidPhone(normalizedPhone)) {
            _uiState.update { it.copy(phoneBindingMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        if (!normalizedCode.matches(Regex("^\\d{4,6}$"))) {
            _uiState.update { it.copy(phoneBindingMessage = appLocalized("请输入4-6位数字验证码")) }
            return
        }
        if (_uiState.value.isPhoneBindingSubmitting) return

        viewModelScope.launch {
            _uiState.update { it.copy(isPhoneBindingSubmitting = true, phoneBindingMessage = null) }
            // The mode fixed after payment decides the endpoint: guest orders bind a contact phone
            // to the order, while account mode changes the user's phone.
            when (binding.mode) {
                MemberPhoneBindingMode.GuestOrder -> {
                    // Re-checked because the binding state is a snapshot. A missing id or
                    // credential stops before any network call.
                    val orderId = binding.order.id?.takeIf { it.isNotBlank() }
                    val credential = binding.credential
                    if (orderId == null || credential == null) {
                        _uiState.update {
                            it.copy(
                                isPhoneBindingSubmitting = false,
                                phoneBindingMessage = appLocalized("游客订单访问凭证缺失，请稍后重试")
                            )
                        }
                        return@launch
                    }
                    // autoLogin is true, and the response's auth part, when present, becomes a
                    // session. Device info is mapped to the request DTO.
                    orderRepository.bindContactPhone(
                        authorization = binding.authorization,
                        orderId = orderId,
                        phone = normalizedPhone,
                        code = normalizedCode,
                        credential = credential,
                        autoLogin = true,
                        deviceInfo = deviceInfo.toAuthDeviceInfoDto()
                    ).onSuccess { response ->
                        val boundOrder = response.order ?: binding.order.copy(contactPhone = normalizedPhone)
                        // A missing auth, or one with a blank token, yields a null session and the
                        // message asking the user to log in with the phone.
                        val session = response.auth?.toAuthSession(fallbackPhone = normalizedPhone)
                        // Attribution runs whenever auth is present;
                        // trackAttributionAfterAutoLogin itself returns early on a blank token.
                        response.auth?.let { auth ->
                            trackAttributionAfterAutoLogin(auth, "phone")
                        }
                        // Clears createdOrder and all binding state. A session, if any, is left in
                        // state for the UI to read and then clear with consumeBoundSession.
                        _uiState.update {
                            it.copy(
                                createdOrder = null,
                                actionMessage = if (session != null) {
                                    appLocalized("支付成功！")
                                } else {
                                    appLocalized("手机号已绑定，但自动登录信息未返回，请使用手机号登录")
                                },
                                phoneBinding = null,
                                isPhoneBindingSheetVisible = false,
                                isPhoneBindingSubmitting = false,
                                phoneBindingMessage = null,
                                session = session
                            )
                        }
                    }.onFailure { error ->
                        _uiState.update {
                            it.copy(
                                isPhoneBindingSubmitting = false,
                                phoneBindingMessage = friendlyPhoneBindingError(error.message)
                            )
                        }
                    }
                }

                // Unlike the guest branch, account mode leaves createdOrder as it is.
                MemberPhoneBindingMode.Account -> {
                    val authorization = binding.authorization?.takeIf { it.isNotBlank() }
                    if (authorization == null) {
                        _uiState.update {
                            it.copy(
                                isPhoneBindingSubmitting = false,
                                phoneBindingMessage = appLocalized("登录状态失效，请重新登录后绑定手机号")
                            )
                        }
                        return@launch
                    }
                    authRepository.changePhone(authorization, normalizedPhone, normalizedCode)
                        .onSuccess { user ->
                            val token = authorization.removePrefix("Bearer").trim()
                            val session = token.takeIf { it.isNotBlank() }
                                ?.let { AuthSession(token = it, userId = user.id, phone = user.phone ?: normalizedPhone) }
                            _uiState.update {
                                it.copy(
                                    actionMessage = appLocalized("支付成功！"),
                                    phoneBinding = null,
                                    isPhoneBindingSheetVisible = false,
                                    isPhoneBindingSubmitting = false,
                                    phoneBindingMessage = null,
                                    session = session
                                )
                            }
                        }
                        .onFailure { error ->
                            _uiState.update {
                                it.copy(
                                    isPhoneBindingSubmitting = false,
                                    phoneBindingMessage = friendlyPhoneBindingError(error.message)
                                )
                            }
                        }
                }
            }
        }
    }

    /**
     * Clears the one-shot session handed over by submitPhoneBinding.
     */
    fun consumeBoundSession() {
        _uiState.update { it.copy(session = null) }
    }

    /**
     * Requires eleven digits, the first 1 and the second 3–9. A number starting 13 followed by
     * nine more digits passes; one starting 12, or with 10 or 12 digits, fails. Callers trim the
     * input first.
     */
    private fun isValidPhone(phone: String): Boolean = phone.matches(Regex("^1[3-9]\\d{9}$"))

    /**
     * Field-by-field copy. channelSource here comes from the device info, not from the
     * channelSource argument of createMembershipOrder.
     */
    private fun AndroidDeviceInfo.toAuthDeviceInfoDto(): AuthDeviceInfoDto = AuthDeviceInfoDto(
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
     * Returns null when the token is missing or blank. The nested user's id and phone take
     * precedence over the top-level userId and the phone the user entered.
     */
    private fun SmsLoginResponseDto.toAuthSession(fallbackPhone: String): AuthSession? {
        val validToken = token?.takeIf { it.isNotBlank() } ?: return null
        return AuthSession(
            token = validToken,
            userId = user?.id ?: userId,
            phone = user?.phone ?: fallbackPhone
        )
    }

    /**
     * Skipped entirely without a usable token. isNewUser falls back to loginCount == 1 when the
     * flag is absent: flag null with loginCount 1 gives true, while loginCount 3 or no user gives
     * false. trackRegisterIfFirstLogin still receives the raw values. The token is re-prefixed
     * with Bearer for the click-id report.
     */
    private fun trackAttributionAfterAutoLogin(auth: SmsLoginResponseDto, method: String) {
        val token = auth.token?.takeIf { it.isNotBlank() } ?: return
        val userId = auth.user?.id ?: auth.userId
        val isNewUser = auth.isNewUser ?: (auth.user?.loginCount == 1)
        AdAttributionService.trackLogin(method)
        AdAttributionService.trackRegisterIfFirstLogin(userId, method, auth.user?.loginCount, auth.isNewUser)
        AdAttributionService.reportClickidToBackend("Bearer $token", isNewUser, method)
    }

    /**
     * An SMS code is required only when the loaded user has a bound phone; otherwise the code is
     * not checked, and a blank code is sent as null. Validation messages go to destroyCodeMessage,
     * while the outcome goes to actionMessage and isAccountDestroyed.
     */
    fun destroyAccount(authorization: String?, code: String? = null) {
        val token = authorization?.takeIf { it.isNotBlank() }
        if (token == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("请先登录后再注销账号")) }
            return
        }
        val normalizedCode = code?.trim().orEmpty()
        // If the profile is not loaded, user is null and no code is required here.
        val needsSmsCode = _uiState.value.user?.hasBoundPhone == true
        if (needsSmsCode && !normalizedCode.matches(Regex("^\\d{4,6}$"))) {
            _uiState.update { it.copy(destroyCodeMessage = appLocalized("请输入4-6位数字验证码")) }
            return
        }
        if (_uiState.value.isDestroyingAccount) return
        // isAccountDestroyed is reset first, so a true left from an earlier attempt does not carry
        // into this one.
        _uiState.update { it.copy(isDestroyingAccount = true, destroyCodeMessage = null, actionMessage = null, isAccountDestroyed = false) }
        viewModelScope.launch {
            authRepository.destroyAccount(token, normalizedCode.takeIf { it.isNotEmpty() })
                .onSuccess { _ ->
                    _uiState.update {
                        it.copy(
                            isDestroyingAccount = false,
                            actionMessage = null,
                            isAccountDestroyed = true
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isDestroyingAccount = false,
                            actionMessage = friendlyDestroyAccountError(error.message),
                            isAccountDestroyed = false
                        )
                    }
                }
        }
    }

    /**
     * Uses the phone of the loaded profile with no format check. Any value returned by sendSmsCode
     * is ignored and a fixed message is shown.
     */
    fun sendDestroyAccountSmsCode() {
        val phone = _uiState.value.user?.phone?.trim().orEmpty()
        if (phone.isEmpty()) {
            _uiState.update { it.copy(destroyCodeMessage = appLocalized("当前账号未绑定手机号")) }
            return
        }
        if (_uiState.value.isDestroySendingCode) return
        viewModelScope.launch {
            _uiState.update { it.copy(isDestroySendingCode = true, destroyCodeMessage = null) }
            authRepository.sendSmsCode(phone)
                .onSuccess { _ ->
                    _uiState.update {
                        it.copy(
                            isDestroySendingCode = false,
                            destroyCodeMessage = appLocalized("验证码已发送，请查收短信")
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isDestroySendingCode = false,
                            destroyCodeMessage = friendlySmsSendError(error.message)
                        )
                    }
                }
        }
    }

    /**
     * Returns early when there is nothing to clear.
     */
    fun clearDestroyCodeMessage() {
        if (_uiState.value.destroyCodeMessage == null) return
        _uiState.update { it.copy(destroyCodeMessage = null) }
    }

    /**
     * Also resets isAccountDestroyed, so the destroyed flag is consumed together with the message.
     */
    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null, isAccountDestroyed = false) }
    }
}
