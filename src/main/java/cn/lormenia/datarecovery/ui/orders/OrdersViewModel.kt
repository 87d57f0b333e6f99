/*
 * Drives the orders screen by keeping all screen data in one OrdersUiState flow, mostly changed
 * through atomic update calls, while coroutines in viewModelScope call the order, payment, config
 * and auth repositories. Access is either a non-blank authorization or, for guests, a guest id or
 * an order's own access credential; refresh remembers the last authorization and guest id so that
 * late results can be dropped and lists reloaded after a delete. Payment runs from
 * openPaymentSheet to startPaymentAction, which routes to an Alipay or WeChat app payment or to a
 * QR code payment. App success results and QR codes lead to polling the server's payment status
 * and reloading the order, and a confirmed payment either shows the success dialog or leaves a
 * phone binding, which sends an SMS code and binds the phone to a guest order or to the account.
 * Only one QR poll lives in qrPaymentJob at a time, and flags such as isPaymentSubmitting and
 * isDeletingOrder turn away a second request while one runs.
 */
package cn.lormenia.datarecovery.ui.orders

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
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.accessCredential
import cn.lormenia.datarecovery.data.order.getAccessCredential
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// View model for the orders screen. It sets up the repositories and the observable UI state,
// and contains the actions that refresh the order list, cancel an order and load the usage guide.
class OrdersViewModel(
    private val repository: OrderRepository = OrderRepository(),
    private val paymentRepository: PaymentRepository = PaymentRepository(),
    private val systemConfigRepository: SystemConfigRepository = SystemConfigRepository(),
    private val authRepository: AuthRepository = AuthRepository()
) : ViewModel() {
    /**
     * All screen properties live in this single state object; writes go through update so that
     * each coroutine applies its change to the latest state instead of to a snapshot it read
     * earlier.
     */
    private val _uiState = MutableStateFlow(OrdersUiState())
    /**
     * Read-only view of the state for the screen; internal limits it to this module.
     */
    internal val uiState: StateFlow<OrdersUiState> = _uiState.asStateFlow()

    /**
     * Credentials from the latest refresh call, with blank values stored as null; they decide
     * whether a finished load is still current and are reused by refreshAfterMutation and
     * openCustomerService.
     */
    private var lastAuthorization: String? = null
    /**
     * Null whenever lastAuthorization is set, because refresh keeps a guest id only when there is
     * no authorization.
     */
    private var lastGuestId: String? = null
    /**
     * The running QR polling coroutine; it is cancelled before a new poll starts and when the
     * payment sheet or the QR view closes, so at most one poll writes results.
     */
    private var qrPaymentJob: Job? = null

    /**
     * Loads the order list for an account or a guest; blank values count as missing, so refresh("
     * ", "g1") loads as guest g1.
     */
    fun refresh(authorization: String?, guestId: String? = null) {
        val credential = authorization?.takeIf { it.isNotBlank() }
        // The guest id is only used when there is no authorization
        val guestCredential = if (credential == null) guestId?.takeIf { it.isNotBlank() } else null
        if (credential == null && guestCredential == null) {
            lastAuthorization = null
            lastGuestId = null
            // Replaces the whole state instead of copying it, so nothing from the previous user
            // survives, not even paidOrder.
            _uiState.value = OrdersUiState(
                isLoading = false,
                errorMessage = appLocalized("请先登录后查看订单")
            )
            return
        }

        // A change of account or guest id resets the state, so one user's orders never stay on
        // screen under another's. Passing a different guest id while authorized changes nothing,
        // because the guest credential is then always null. The success page of a just-paid order
        // stays: a guest who binds a phone after paying is signed in as that order's owner.
        val accessChanged = credential != lastAuthorization || guestCredential != lastGuestId
        // Stored before the launch, so a later refresh call overwrites them and the earlier
        // coroutine's check after loadOrders sees the mismatch and drops its result.
        lastAuthorization = credential
        lastGuestId = guestCredential
        if (accessChanged) {
            // Every field except paidOrder returns to the OrdersUiState defaults, which drops the
            // previous credentials' orders and open views.
            _uiState.value = OrdersUiState(isLoading = true, paidOrder = _uiState.value.paidOrder)
        }
        viewModelScope.launch {
            // The spinner shows only when there is nothing to show yet; a repeat refresh for the
            // same credentials keeps the old list visible while loading. Any previous error is
            // cleared.
            _uiState.update { it.copy(isLoading = it.orders.isEmpty(), errorMessage = null) }
            repository.loadOrders(credential, guestCredential).also {
                // A load for an account or guest that is no longer current writes nothing.
                if (credential != lastAuthorization || guestCredential != lastGuestId) return@launch
            }.onSuccess { orders ->
                _uiState.update { it.copy(isLoading = false, orders = orders) }
            }.onFailure { error ->
                _uiState.update {
                    // isLoading is cleared on failure as well, and the orders already on screen
                    // are kept alongside the error.
                    it.copy(
                        isLoading = false,
                        errorMessage = friendlyOrderError(error.message, "订单列表加载失败")
                    )
                }
            }
        }
    }

    /**
     * Cancels one order with the account authorization, the order's own access credential, or
     * both. A blank id, or neither credential, only sets an action message. On success the
     * returned order replaces the entry with the same id in place, so the list keeps its length
     * and order.
     */
    fun cancelOrder(authorization: String?, order: OrderItemDto) {
        val normalizedAuthorization = authorization?.takeIf { it.isNotBlank() }
        val orderId = order.id?.takeIf { it.isNotBlank() }
        val accessCredential = order.getAccessCredential()
        // Either credential is enough; a missing order id always stops the call.
        if ((normalizedAuthorization == null && accessCredential == null) || orderId == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("订单信息缺失，无法取消")) }
            return
        }

        viewModelScope.launch {
            repository.cancelOrder(normalizedAuthorization, orderId, accessCredential).onSuccess { cancelledOrder ->
                _uiState.update { state ->
                    state.copy(
                        orders = state.orders.map { item -> if (item.id == orderId) cancelledOrder else item },
                        actionMessage = appLocalized("订单已取消")
                    )
                }
            }.onFailure { error ->
                _uiState.update { it.copy(actionMessage = friendlyOrderError(error.message, "取消订单失败")) }
            }
        }
    }

    /**
     * Shows the usage guide at once and fetches its content from the system config on each opening
     * unless a fetch is already running.
     */
    fun openUsageGuide() {
        // Visibility is set before the loading check, so a second tap still shows the sheet while
        // the first fetch runs.
        _uiState.update { it.copy(isUsageGuideVisible = true) }
        if (_uiState.value.isUsageGuideLoading) return

        // Set before the launch, so the check above turns away a second fetch started before this
        // one finishes.
        _uiState.update { it.copy(isUsageGuideLoading = true) }
        viewModelScope.launch {
            // Each config text is trimmed and an empty result takes the built-in default; for
            // example a title of "  " becomes the localized default title, and steps and notes
            // text go through the parse helpers of OrderUsageGuideContent after the same check.
            systemConfigRepository.loadSystemConfig().onSuccess { config ->
                val usageGuide = OrderUsageGuideContent(
                    title = config.orderUsageGuideTitle
                        ?.trim()
                        ?.takeIf { it.isNotEmpty() }
                        ?: appLocalized("软件使用教程"),
                    steps = OrderUsageGuideContent.parseSteps(
                        config.orderUsageGuideSteps?.trim()?.takeIf { it.isNotEmpty() }
                            ?: OrderUsageGuideContent.defaultStepsText()
                    ),
                    notes = OrderUsageGuideContent.parseLines(
                        config.orderUsageGuideNotes?.trim()?.takeIf { it.isNotEmpty() }
                            ?: OrderUsageGuideContent.defaultNotesText()
                    )
                )
                _uiState.update { it.copy(isUsageGuideLoading = false, usageGuide = usageGuide) }
            }.onFailure {
                // On failure the sheet still gets content: a guide from an earlier successful
                // fetch wins over OrderUsageGuideContent.fallback().
                _uiState.update {
                    it.copy(
                        isUsageGuideLoading = false,
                        usageGuide = it.usageGuide ?: OrderUsageGuideContent.fallback()
                    )
                }
            }
        }
    }



    /**
     * Only hides the sheet; usageGuide is kept, so reopening shows the last content while the new
     * fetch runs.
     */
    fun closeUsageGuide() {
        _uiState.update { it.copy(isUsageGuideVisible = false) }
    }

    /**
     * Only marks the order for the confirmation dialog and clears any pending message; nothing is
     * sent until confirmDeleteOrder.
     */
    fun requestDeleteOrder(order: OrderItemDto) {
        _uiState.update { it.copy(actionMessage = null, deleteCandidate = order) }
    }

    fun dismissDeleteOrder() {
        // The dialog cannot be dismissed while the delete request runs, so the candidate being
        // deleted stays shown until the result arrives.
        if (_uiState.value.isDeletingOrder) return
        _uiState.update { it.copy(deleteCandidate = null) }
    }

    /**
     * Deletes the current deleteCandidate; without one it does nothing. Missing credentials or id
     * close the dialog with a message. On success the order is removed locally at once and the
     * list is then reloaded; on failure the dialog closes with an error.
     */
    fun confirmDeleteOrder(authorization: String?) {
        val targetAuthorization = authorization?.takeIf { it.isNotBlank() }
        val order = _uiState.value.deleteCandidate ?: return
        val orderId = order.id?.takeIf { it.isNotBlank() }
        val credential = order.getAccessCredential()
        if ((targetAuthorization == null && credential == null) || orderId == null) {
            _uiState.update {
                it.copy(
                    actionMessage = appLocalized("订单信息缺失，无法删除"),
                    deleteCandidate = null
                )
            }
            return
        }
        // A second confirmation while a delete runs is ignored; isDeletingOrder is set inside the
        // coroutine, which viewModelScope starts immediately when called on the main thread.
        if (_uiState.value.isDeletingOrder) return

        viewModelScope.launch {
            _uiState.update { it.copy(isDeletingOrder = true) }
            repository.deleteOrder(targetAuthorization, orderId, credential)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            orders = it.orders.filterNot { item -> item.id == orderId },
                            deleteCandidate = null,
                            isDeletingOrder = false,
                            actionMessage = appLocalized("订单已删除")
                        )
                    }
                    // Runs after the local removal; if this reload fails, the locally filtered
                    // list stays.
                    refreshAfterMutation()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isDeletingOrder = false,
                            deleteCandidate = null,
                            actionMessage = friendlyOrderError(error.message, "订单删除失败")
                        )
                    }
                }
        }
    }

    /**
     * Looks up the current user for the customer-service screen and passes it to onReady. A call
     * while a lookup is running returns without calling its onReady.
     */
    fun openCustomerService(onReady: (AuthUserDto?) -> Unit) {
        if (_uiState.value.isOpeningCustomerService) return
        // Uses the authorization remembered by refresh, not a parameter; without one, onReady gets
        // null at once and no request is made.
        val authorization = lastAuthorization?.takeIf { it.isNotBlank() } ?: run {
            onReady(null)
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isOpeningCustomerService = true) }
            // A failed lookup becomes null, so onReady receives null both for guests and for
            // errors.
            val currentUser = authRepository.getCurrentUser(authorization).getOrNull()
            _uiState.update { it.copy(isOpeningCustomerService = false) }
            onReady(currentUser)
        }
    }

    fun openOrderDetail(authorization: String?, order: OrderItemDto) {
        // A blank id shows a message and opens no detail view.
        val orderId = order.id?.takeIf(String::isNotBlank) ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("订单信息缺失，无法查看详情")) }
            return
        }
        val credential = order.getAccessCredential()
        // The detail view first shows the list's copy of the order with any old error cleared;
        // refreshOrderDetail then replaces it with the server's copy.
        _uiState.update {
            it.copy(
                detailOrder = order,
                detailErrorMessage = null
            )
        }
        refreshOrderDetail(authorization, orderId, credential)
    }

    /**
     * Retries with the order currently in the detail view and its own credential; does nothing
     * when no detail is open or its id is blank.
     */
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
                detailErrorMessage = null
            )
        }
    }

    /**
     * Only an order whose isPendingPaymentOrder is true and whose id is non-blank can open the
     * sheet. It opens in a loading state with an empty action list before loadPaymentActions runs,
     * so actions from an earlier order never show.
     */
    fun openPaymentSheet(order: OrderItemDto) {
        val orderId = order.id?.takeIf(String::isNotBlank)
        if (!order.isPendingPaymentOrder || orderId == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("当前订单不可支付")) }
            return
        }
        _uiState.update {
            it.copy(
                paymentOrder = order,
                paymentActions = emptyList(),
                isPaymentLoading = true,
                paymentErrorMessage = null
            )
        }
        loadPaymentActions()
    }

    fun retryPaymentActions() {
        // Needs an open sheet; reloads the methods for the same paymentOrder from a clean loading
        // state.
        if (_uiState.value.paymentOrder == null) return
        _uiState.update {
            it.copy(
                isPaymentLoading = true,
                paymentActions = emptyList(),
                paymentErrorMessage = null
            )
        }
        loadPaymentActions()
    }

    fun closePaymentSheet() {
        // The poll is cancelled first so it cannot write payment results after the sheet is gone;
        // paidOrder and the phone binding are left as they are.
        qrPaymentJob?.cancel()
        qrPaymentJob = null
        _uiState.update {
            it.copy(
                paymentOrder = null,
                paymentActions = emptyList(),
                isPaymentLoading = false,
                isPaymentSubmitting = false,
                processingPaymentAction = null,
                paymentErrorMessage = null,
                qrPayment = null,
                isQrPaymentChecking = false
            )
        }
    }

    fun closeQRCodePayment() {
        qrPaymentJob?.cancel()
        qrPaymentJob = null
        // paymentOrder and paymentActions stay, so the user is back at the method list and can
        // choose again.
        _uiState.update {
            it.copy(
                qrPayment = null,
                isQrPaymentChecking = false,
                isPaymentSubmitting = false,
                processingPaymentAction = null,
                paymentErrorMessage = null
            )
        }
    }

    /**
     * Restarts polling with the data stored when the QR code was created (authorization,
     * credential, phone). Two attempts mean one sync call, one 3 second delay and one status
     * query, and an unpaid result shows a message.
     */
    fun confirmQRCodePayment(authorization: String?) {
        val state = _uiState.value.qrPayment ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("订单信息缺失，无法确认支付")) }
            return
        }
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

    /**
     * Entry point from the payment sheet. It needs paymentOrder with a non-blank id and either a
     * non-blank authorization or the order's credential, marks the chosen action as processing and
     * runs the matching flow in a coroutine. The two launch callbacks come from the caller and are
     * used only by the app payment flows.
     */
    fun startPaymentAction(
        authorization: String?,
        currentUserPhone: String?,
        action: PaymentAction,
        launchAlipayPayment: suspend (orderString: String) -> AlipayPaymentResult,
        launchWeChatPayment: suspend (response: WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        val state = _uiState.value
        val resolvedAuthorization = authorization?.takeIf { it.isNotBlank() }
        val order = state.paymentOrder
        val orderId = order?.id?.takeIf { it.isNotBlank() }
        val accessCredential = order?.getAccessCredential()
        if ((resolvedAuthorization == null && accessCredential == null) || order == null || orderId == null) {
            _uiState.update {
                it.copy(
                    actionMessage = appLocalized("订单信息缺失，无法发起支付")
                )
            }
            return
        }
        // A second start while a payment is submitting is ignored.
        if (_uiState.value.isPaymentSubmitting) return

        // processingPaymentAction tells the sheet which method is running; the flows below reset
        // it to null when they end.
        _uiState.update {
            it.copy(
                isPaymentSubmitting = true,
                paymentErrorMessage = null,
                processingPaymentAction = action
            )
        }
        viewModelScope.launch {
            runPaymentAction(
                resolvedAuthorization,
                orderId,
                accessCredential,
                currentUserPhone,
                launchAlipayPayment,
                launchWeChatPayment,
                action,
                order
            )
        }
    }

    /**
     * Two steps: the server creates the Alipay app order string, then the caller's launcher opens
     * it. The launcher's result then picks success, cancellation, processing or failure handling.
     */
    private suspend fun startAlipayPayment(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        currentUserPhone: String?,
        launchAlipayPayment: suspend (orderString: String) -> AlipayPaymentResult
    ) {
        // getOrElse is inline, so the return inside its lambda leaves startAlipayPayment itself.
        val orderString = paymentRepository.createAlipayAppOrder(authorization, orderId, credential)
            .getOrElse { error ->
                _uiState.update {
                    // paymentOrder is kept, so the sheet stays open with the error inside it and
                    // another method can be tried.
                    it.copy(
                        isPaymentSubmitting = false,
                        processingPaymentAction = null,
                        paymentErrorMessage = friendlyPaymentError(error.message, "支付宝下单失败")
                    )
                }
                return
            }
        val alipayResult = runCatching { launchAlipayPayment(orderString) }
            .getOrElse { error ->
                _uiState.update {
                    // If the payment app cannot be launched, the payment order is closed and the
                    // general actionMessage is used instead.
                    it.copy(
                        actionMessage = friendlyPaymentError(error.message, "支付宝支付调起失败"),
                        paymentOrder = null,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null
                    )
                }
                return
            }

        when {
            // An app success result still goes through server polling before the order counts as
            // paid.
            alipayResult.isSuccess -> handleAlipaySuccess(
                authorization = authorization,
                orderId = orderId,
                credential = credential,
                payAction = action,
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
                // Any other result: the order is reloaded first so the list shows its real state,
                // then the launcher's failureMessage is shown and the sheet closes.
                refreshOrderAfterPayment(authorization, orderId, credential)
                _uiState.update {
                    it.copy(
                        actionMessage = alipayResult.failureMessage,
                        paymentOrder = null,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null
                    )
                }
            }
        }
    }


    /**
     * Same two-step flow as startAlipayPayment for WeChat, with no processing branch: any result
     * that is neither success nor cancellation is handled as a failure.
     */
    suspend fun startWeChatPayment(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        currentUserPhone: String?,
        launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult
    ) {
        val orderResult = paymentRepository.createWeChatAppOrder(
            authorization = authorization,
            orderId = orderId,
            credential = credential
        )
        // A failure here leaves paymentOrder untouched and reports through
        // paymentErrorMessage. A failed launch below clears the sheet and uses actionMessage
        // instead.
        val payResponse = orderResult.getOrElse { throwable ->
            _uiState.update {
                it.copy(
                    isPaymentSubmitting = false,
                    processingPaymentAction = null,
                    paymentErrorMessage = friendlyPaymentError(throwable.message, "微信下单失败")
                )
            }
            return
        }

        val paymentResult = runCatching { launchWeChatPayment(payResponse) }.getOrElse { throwable ->
            val message = if (throwable is TimeoutCancellationException) {
                appLocalized("微信支付超时，请稍后刷新订单状态")
            } else {
                friendlyPaymentError(throwable.message, "微信支付调起失败")
            }
            _uiState.update {
                it.copy(
                    actionMessage = message,
                    paymentOrder = null,
                    isPaymentSubmitting = false,
                    processingPaymentAction = null
                )
            }
            return
        }

        when {
            paymentResult.isSuccess -> handleWeChatSuccess(
                authorization = authorization,
                orderId = orderId,
                credential = credential,
                payAction = action,
                currentUserPhone = currentUserPhone
            )

            paymentResult.isCancelled -> handleWeChatCancellation(
                authorization = authorization,
                orderId = orderId,
                credential = credential
            )

            else -> {
                // The order is reloaded before the failure message is shown and the sheet closes.
                refreshOrderAfterPayment(authorization, orderId, credential)
                _uiState.update {
                    it.copy(
                        actionMessage = paymentResult.failureMessage,
                        paymentOrder = null,
                        isPaymentSubmitting = false,
                        processingPaymentAction = null
                    )
                }
            }
        }
    }

    /**
     * Only WeChatNative and AlipayQRCode get a code from the server; any other action becomes a
     * failure with a localized message. The code text is stored in qrPayment with the credentials,
     * and a background poll starts at once: 40 attempts 3 seconds apart, 117 seconds of delays at
     * most, silent when unpaid.
     */
    suspend fun startQRCodePayment(
        authorization: String?,
        order: OrderItemDto,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        currentUserPhone: String?
    ) {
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
        // Failure keeps the sheet open with the error inside it, as with app order creation.
        val codeUrl = codeResult.getOrElse {
            _uiState.update { state ->
                state.copy(
                    isPaymentSubmitting = false,
                    processingPaymentAction = null,
                    paymentErrorMessage = friendlyPaymentError(it.message, "支付二维码生成失败")
                )
            }
            return
        }

        // Submitting ends here although nothing is paid yet; from now on the QR view and
        // isQrPaymentChecking stand for the wait.
        _uiState.update {
            it.copy(
                isPaymentSubmitting = false,
                qrPayment = QRPaymentState(
                    orderId = orderId,
                    orderNo = order.displayOrderNo,
                    action = action,
                    qrText = codeUrl,
                    authorization = authorization,
                    credential = credential,
                    currentUserPhone = currentUserPhone
                ),
                processingPaymentAction = null,
                paymentErrorMessage = null
            )
        }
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


    /** 取消上一次二维码轮询并重新开始：等待支付结果，回源订单后更新支付状态。 */
    private fun startQRCodePolling(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
        currentUserPhone: String?,
        attempts: Int,
        showUnpaidMessage: Boolean
    ) {
        // Cancel-then-replace keeps a single poll, whether started here for a new code or by
        // confirmQRCodePayment.
        qrPaymentJob?.cancel()
        qrPaymentJob = viewModelScope.launch {
            _uiState.update { it.copy(isQrPaymentChecking = true) }
            // runCatching also catches the CancellationException thrown by delay when the job is
            // cancelled, so it is ensureActive below that actually ends a cancelled poll.
            val paymentResult = runCatching {
                waitUntilPaid(
                    authorization = authorization,
                    orderId = orderId,
                    credential = credential,
                    paymentMethod = action.methodKey,
                    attempts = attempts
                )
            }
            // A poll that was cancelled meanwhile writes nothing.
            ensureActive()
            // Read before the reload as a fallback for tracking and for the success state when the
            // order reload fails.
            val latestOrderFromPayment = _uiState.value.paymentOrder
            val refreshedOrder = refreshOrderAfterPayment(authorization, orderId, credential)
                ?: latestOrderFromPayment
            // A purchase is reported only for a confirmed paid status and a known order;
            // refreshOrderAfterPayment has already written the reloaded order into the list and
            // detail view.
            if (paymentResult.getOrNull()?.paid == true && refreshedOrder != null) {
                AdAttributionService.trackPurchase(refreshedOrder, action)
            }
            _uiState.update { current ->
                val paymentStatus = paymentResult.getOrNull()
                // Paid: the reloaded order wins over the sheet's order, and the credential falls
                // back to the order's own when the QR flow started without one. Not paid: checking
                // stops, and only the user-started confirm shows the not-detected message while
                // the background poll keeps the current message.
                if (paymentStatus?.paid == true) {
                    val paidOrder = refreshedOrder ?: current.paymentOrder
                    if (paidOrder != null) {
                        current.afterPaymentCompleted(
                            authorization,
                            paidOrder,
                            credential ?: paidOrder.getAccessCredential(),
                            currentUserPhone
                        ).copy(qrPayment = null, isQrPaymentChecking = false)
                    } else {
                        // Paid but no order known: a plain success message and the sheet closes,
                        // with no success dialog and no phone binding.
                        current.copy(
                            actionMessage = appLocalized("支付成功"),
                            paymentActions = emptyList(),
                            qrPayment = null,
                            isQrPaymentChecking = false,
                            paymentOrder = null
                        )
                    }
                } else {
                    current.copy(
                        isQrPaymentChecking = false,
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
        val orderId = order.id?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(actionMessage = appLocalized("订单信息缺失，无法申请售后")) }
            return
        }
        // Clearing actionMessage keeps an older message from showing over the after-sale screen.
        _uiState.update {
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

    /**
     * Clears actionMessage; until then every emitted state carries the same message.
     */
    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }

    /**
     * Loads one order by id. Without authorization or credential only the detail error is set. On
     * success the fresh order replaces the list entry with the same id and becomes detailOrder.
     */
    private fun refreshOrderDetail(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential? = null
    ) {
        val normalizedAuthorization = authorization?.takeIf { it.isNotBlank() }
        if (normalizedAuthorization == null && credential == null) {
            _uiState.update { it.copy(detailErrorMessage = appLocalized("请先登录后查看订单详情")) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isDetailLoading = true, detailErrorMessage = null) }
            repository.loadOrderDetail(normalizedAuthorization, orderId, credential)
                .onSuccess { order ->
                    _uiState.update { current ->
                        val orders = current.orders.map { item ->
                            if (item.id == orderId) order else item
                        }
                        current.copy(
                            orders = orders,
                            detailOrder = order,
                            isDetailLoading = false
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            isDetailLoading = false,
                            detailErrorMessage = friendlyOrderError(throwable.message, "订单详情加载失败")
                        )
                    }
                }
        }
    }


    /**
     * The app's success result is not taken as final: the server status is polled with the default
     * 20 attempts, up to 57 seconds of delays, and the order is reloaded. Only a confirmed paid
     * status with a known order leads to afterPaymentCompleted; otherwise the sheet closes with a
     * message.
     */
    private suspend fun handleAlipaySuccess(authorization: String?, orderId: String, credential: OrderAccessCredential?, payAction: PaymentAction, currentUserPhone: String?) {
        // Fallback order for the case where the reload below fails.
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
                // Paid but no order known gives a plain success message; not confirmed in time
                // gives the message that the order will update later.
                state.copy(
                    actionMessage = if (statusDto?.paid == true) appLocalized("支付成功") else appLocalized("支付宝已返回成功，订单状态稍后自动更新"),
                    paymentOrder = null,
                    isPaymentSubmitting = false,
                    processingPaymentAction = null
                )
            }
        }
    }

    /**
     * Same steps as handleAlipaySuccess for WeChat; only the message for an unconfirmed status
     * differs.
     */
    private suspend fun handleWeChatSuccess(authorization: String?, orderId: String, credential: OrderAccessCredential?, payAction: PaymentAction, currentUserPhone: String?) {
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
                    actionMessage = if (statusDto?.paid == true) appLocalized("支付成功") else appLocalized("微信已返回成功，订单状态稍后自动更新"),
                    paymentOrder = null,
                    isPaymentSubmitting = false,
                    processingPaymentAction = null
                )
            }
        }
    }

    // Polls the payment status every 3 seconds; the first and every fourth attempt do a full sync.
    private suspend fun waitUntilPaid(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String,
        attempts: Int = 20
    ): PaymentStatusDto? {
        var latest: PaymentStatusDto? = null
        // Indices 0, 4, 8 and so on call the sync, the others only query the status. With attempts
        // = 5, index 0 and 4 sync and 1 to 3 query. A failed call counts as null and the loop goes
        // on; a paid status returns at once, skipping the remaining delays.
        repeat(attempts) { index ->
            latest = (
                if (index == 0 || index % 4 == 0) {
                    syncPaymentStatus(authorization, orderId, credential, paymentMethod)
                } else {
                    paymentRepository.getPaymentStatus(authorization, orderId, credential)
                }
                ).getOrNull()
            if (latest?.paid == true) return latest
            // No delay after the last attempt, so n attempts wait at most (n - 1) × 3 seconds: 20
            // attempts wait 57 seconds.
            if (index < attempts - 1) delay(3_000)
        }
        // The last status seen, which may be unpaid, or null when the last call failed even if
        // earlier calls succeeded.
        return latest
    }


    /**
     * Alipay reported processing: one sync is sent with its result ignored, the order is reloaded,
     * and the sheet closes with a processing message; no polling follows.
     */
    private suspend fun handleAlipayProcessing(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        action: PaymentAction,
    ) {
        syncPaymentStatus(authorization, orderId, credential, action.methodKey)
        refreshOrderAfterPayment(authorization, orderId, credential)
        _uiState.update {
            it.copy(
                actionMessage = appLocalized("支付处理中，请稍后刷新订单状态"),
                paymentOrder = null,
                isPaymentSubmitting = false,
                processingPaymentAction = null,
            )
        }
    }

    /**
     * The user backed out of Alipay: the order is reloaded, the sheet closes and no message is
     * shown.
     */
    private suspend fun handleAlipayCancellation(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
    ) {
        refreshOrderAfterPayment(authorization, orderId, credential)
        _uiState.update {
            it.copy(
                actionMessage = null,
                paymentOrder = null,
                isPaymentSubmitting = false,
                processingPaymentAction = null,
            )
        }
    }

    /**
     * Same handling as handleAlipayCancellation for WeChat.
     */
    private suspend fun handleWeChatCancellation(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
    ) {
        refreshOrderAfterPayment(authorization, orderId, credential)
        _uiState.update {
            it.copy(
                actionMessage = null,
                paymentOrder = null,
                isPaymentSubmitting = false,
                processingPaymentAction = null,
            )
        }
    }

    // Falls back to querying the payment status when the sync call fails.
    private suspend fun syncPaymentStatus(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
        paymentMethod: String,
    ): Result<PaymentStatusDto> {
        // paymentMethod is the action's methodKey, passed on by the callers.
        val syncResult = paymentRepository.syncPaymentStatus(
            authorization,
            orderId,
            paymentMethod,
            credential,
        )
        // On sync failure the plain status query's result is returned as it is, so callers see a
        // failure only when both calls fail.
        if (syncResult.isSuccess) return syncResult
        return paymentRepository.getPaymentStatus(authorization, orderId, credential)
    }

    /**
     * Reloads one order and writes it into the list and the detail view; on any failure it returns
     * null without touching the state, and callers fall back to the order they already had.
     */
    private suspend fun refreshOrderAfterPayment(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential?,
    ): OrderItemDto? {
        val remote = repository.loadOrderDetail(authorization, orderId, credential)
            .getOrNull() ?: return null
        applyUpdatedOrder(orderId, remote)
        return remote
    }

    /**
     * Replaces by id in both places; an order missing from the list is not added, and detailOrder
     * changes only when it is that same order.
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

    /**
     * Builds the state for a confirmed payment: clears every payment field and chooses between the
     * success dialog and a pending phone binding. showPhoneBindingSheet stays false; the sheet
     * opens only through openPhoneBindingSheet.
     */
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
        return copy(
            actionMessage = null,
            paymentOrder = null,
            paymentActions = emptyList(),
            isPaymentSubmitting = false,
            qrPayment = null,
            processingPaymentAction = null,
            // The success dialog is shown only when no phone binding is required.
            paidOrder = if (phoneBindingState == null) order else null,
            phoneBinding = phoneBindingState,
            showPhoneBindingSheet = false,
        )
    }

    /**
     * Rules in order: an order with a contact phone needs no binding; an order with a credential
     * and a blank userId binds to the order as GuestOrder, even when authorization is also set; a
     * non-blank authorization with no known phone binds to the account; anything else needs none.
     */
    private fun phoneBindingStateAfterPayment(
        authorization: String?,
        order: OrderItemDto,
        credential: OrderAccessCredential?,
        currentUserPhone: String?,
    ): OrdersPhoneBindingState? {
        if (!order.contactPhone.isNullOrBlank()) return null
        val accessCredential = credential ?: order.getAccessCredential()
        if (accessCredential != null && order.userId.isNullOrBlank()) {
            return OrdersPhoneBindingState(
                order,
                authorization,
                accessCredential,
                OrderPhoneBindingMode.GuestOrder,
            )
        }
        if (!authorization.isNullOrBlank() && currentUserPhone.isNullOrBlank()) {
            return OrdersPhoneBindingState(
                order,
                authorization,
                null,
                OrderPhoneBindingMode.Account,
            )
        }
        return null
    }

    fun closePaymentSuccess() {
        _uiState.update { it.copy(paidOrder = null) }
    }
    // Phone binding flow: opens the binding sheet, sends the SMS code, submits the
    // binding and binds the phone to a guest order or an account.

    fun openPhoneBindingSheet() {
        // Possible only while a payment has left a pending binding; each opening clears the
        // previous error.
        if (_uiState.value.phoneBinding == null) return
        _uiState.update {
            it.copy(
                showPhoneBindingSheet = true,
                phoneBindingErrorMessage = null,
            )
        }
    }

    /**
     * Checks the trimmed phone before any request, and taps while a send is running are ignored.
     * When sendSmsCode returns a non-null devCode it is appended to the sent notice.
     */
    fun sendPhoneBindingSmsCode(phone: String) {
        val normalizedPhone = phone.trim()
        if (!isValidPhone(normalizedPhone)) {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        if (_uiState.value.isPhoneBindingSendingCode) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isPhoneBindingSendingCode = true,
                    phoneBindingErrorMessage = null,
                )
            }
            authRepository.sendSmsCode(normalizedPhone)
                .onSuccess { devCode ->
                    // The same message field carries both the sent notice and errors.
                    _uiState.update {
                        it.copy(
                            isPhoneBindingSendingCode = false,
                            phoneBindingErrorMessage = if (devCode == null) {
                                appLocalized("验证码已发送，请查收短信")
                            } else {
                                appLocalized("验证码已发送：") + devCode
                            },
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isPhoneBindingSendingCode = false,
                            phoneBindingErrorMessage = friendlySmsSendError(error.message),
                        )
                    }
                }
        }
    }

    /**
     * Checks in order: a pending binding, a valid trimmed phone, a code of 4 to 6 digits, and no
     * submit already running. For example " 12345 " trims to 12345 and passes, while 1234567 or
     * 12a4 fails. The binding mode then picks the guest-order or the account path.
     */
    fun submitPhoneBinding(
        phone: String,
        code: String,
        deviceInfo: AndroidDeviceInfo,
    ) {
        val binding = _uiState.value.phoneBinding ?: run {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("订单信息缺失，无法绑定手机号")) }
            return
        }
        val normalizedPhone = phone.trim()
        val normalizedCode = code.trim()
        if (!isValidPhone(normalizedPhone)) {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        if (!normalizedCode.matches(Regex("^\\d{4,6}$"))) {
            _uiState.update { it.copy(phoneBindingErrorMessage = appLocalized("请输入4-6位数字验证码")) }
            return
        }
        if (_uiState.value.isPhoneBindingSubmitting) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = true,
                    phoneBindingErrorMessage = null,
                )
            }
            when (binding.mode) {
                OrderPhoneBindingMode.GuestOrder -> bindGuestOrderPhone(binding, normalizedPhone, normalizedCode, deviceInfo)
                OrderPhoneBindingMode.Account -> bindAccountPhone(binding, normalizedPhone, normalizedCode)
            }
        }
    }

    private suspend fun bindGuestOrderPhone(
        binding: OrdersPhoneBindingState,
        normalizedPhone: String,
        normalizedCode: String,
        deviceInfo: AndroidDeviceInfo,
    ) {
        val orderId = binding.order.id?.takeIf { it.isNotBlank() }
        val credential = binding.credential
        // A guest binding is only created with a credential, so this mainly stops an order whose
        // id is blank.
        if (orderId == null || credential == null) {
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = false,
                    phoneBindingErrorMessage = appLocalized("游客订单访问凭证缺失，请稍后重试"),
                )
            }
            return
        }
        // autoLogin asks the server to sign the guest in, so the response may carry an auth
        // payload besides the updated order.
        repository.bindContactPhone(
            authorization = binding.authorization,
            orderId = orderId,
            phone = normalizedPhone,
            code = normalizedCode,
            credential = credential,
            autoLogin = true,
            deviceInfo = deviceInfo.toAuthDeviceInfoDto(),
        )
            .onSuccess { payload ->
                val updatedOrder = payload.order ?: binding.order.copy(contactPhone = normalizedPhone)
                // Without an auth payload this is null, and so is boundSession.
                val updatedSession = payload.auth?.toAuthSession(normalizedPhone)
                // Attribution is reported only when an auth payload came back, and the helper also
                // returns early when its token is blank.
                payload.auth?.trackAttributionAfterAutoLogin("phone")
                applyUpdatedOrder(orderId, updatedOrder)
                // paidOrder set to the updated order shows the success dialog now that the binding
                // is done; boundSession hands any new session to the screen.
                _uiState.update {
                    it.copy(
                        errorMessage = null,
                        paidOrder = updatedOrder,
                        phoneBinding = null,
                        showPhoneBindingSheet = false,
                        isPhoneBindingSubmitting = false,
                        phoneBindingErrorMessage = null,
                        boundSession = updatedSession,
                    )
                }
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        isPhoneBindingSubmitting = false,
                        phoneBindingErrorMessage = friendlyPhoneBindingError(error.message),
                    )
                }
            }
    }


    /**
     * Changes the phone of the logged-in account. A blank authorization stops with a login-expired
     * message. On success the success dialog shows the order with the new phone, and a session
     * built from the token and the returned user is published, with the user's phone from the
     * response winning over the typed one.
     */
    private suspend fun bindAccountPhone(
        binding: OrdersPhoneBindingState,
        phone: String,
        code: String,
    ) {
        val authorization = binding.authorization
        if (authorization.isNullOrBlank()) {
            _uiState.update {
                it.copy(
                    phoneBindingErrorMessage = appLocalized("登录状态失效，请重新登录后绑定手机号"),
                    isPhoneBindingSubmitting = false,
                )
            }
            return
        }

        authRepository.changePhone(
            authorization = authorization,
            newPhone = phone,
            code = code,
        ).onSuccess { user: AuthUserDto ->
            // The session keeps the bare token, without the "Bearer" prefix.
            val token = authorization.removePrefix("Bearer").trim().ifBlank { null }
            // For example "Bearer abc" gives the token abc; an authorization that is only "Bearer"
            // gives null, and boundSession is then set to null.
            _uiState.update { current ->
                val session = token?.let {
                    AuthSession(token = it, userId = user.id, phone = user.phone ?: phone)
                }
                current.copy(
                    actionMessage = null,
                    paidOrder = binding.order.copy(contactPhone = phone),
                    phoneBinding = null,
                    showPhoneBindingSheet = false,
                    isPhoneBindingSubmitting = false,
                    phoneBindingErrorMessage = null,
                    boundSession = session,
                )
            }
        }.onFailure { error ->
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = false,
                    phoneBindingErrorMessage = friendlyPhoneBindingError(error.message),
                )
            }
        }
    }

    /**
     * Clears the published session; until then every emitted state carries it.
     */
    fun consumeBoundSession() {
        _uiState.update { it.copy(boundSession = null) }
    }

    /**
     * Exactly 11 digits, starting with 1 and a second digit from 3 to 9: 13812345678 passes, while
     * 12812345678 and 1381234567 fail.
     */
    private fun isValidPhone(phone: String): Boolean = phone.matches(Regex("^1[3-9]\\d{9}$"))

    /**
     * Field-by-field copy of the device info into the request DTO sent with a guest phone binding.
     */
    private fun AndroidDeviceInfo.toAuthDeviceInfoDto(): AuthDeviceInfoDto {
        return AuthDeviceInfoDto(
            deviceId = deviceId,
            androidId = androidId,
            deviceModel = deviceModel,
            deviceBrand = deviceBrand,
            systemVersion = systemVersion,
            storageTotal = storageTotal,
            storageUsed = storageUsed,
            channelSource = channelSource,
        )
    }

    /**
     * Null when the response has no non-blank token. userId prefers the top-level field over the
     * nested user's, and phone prefers the user's phone over the one just bound.
     */
    private fun SmsLoginResponseDto.toAuthSession(fallbackPhone: String): AuthSession? {
        val token = token?.takeIf { it.isNotBlank() } ?: return null
        val userId = userId ?: user?.id
        val phone = user?.phone ?: fallbackPhone
        return AuthSession(
            token = token,
            userId = userId,
            phone = phone,
        )
    }

    /**
     * Does nothing without a non-blank token; otherwise it sends the login event, the register
     * event when the login counts as a first one, and the clickid report with the token as a
     * Bearer header.
     */
    private fun SmsLoginResponseDto.trackAttributionAfterAutoLogin(method: String) {
        val token = token?.takeIf { it.isNotBlank() } ?: return
        val userId = userId ?: user?.id
        // When the response leaves isNewUser out, a first login (loginCount == 1) counts as new.
        // This local value is sent with both the register event and the clickid report.
        val isNewUser = isNewUser ?: (user?.loginCount == 1)
        AdAttributionService.trackLogin(method)
        AdAttributionService.trackRegisterIfFirstLogin(
            userId = userId,
            method = method,
            loginCount = user?.loginCount,
            isNewUser = isNewUser,
        )
        AdAttributionService.reportClickidToBackend("Bearer $token", isNewUser, method)
    }

    /**
     * Reloads with the credentials remembered by refresh and does nothing when none are stored.
     * Failure leaves the list as it is and sets no error.
     */
    private suspend fun refreshAfterMutation() {
        val authorization = lastAuthorization
        val guestId = lastGuestId
        if (authorization == null && guestId == null) return

        repository.loadOrders(
            authorization = authorization,
            guestId = guestId,
        ).onSuccess { orders: List<OrderItemDto> ->
            _uiState.update { it.copy(orders = orders) }
        }
    }

    /**
     * The order kind is read from the state when the coroutine runs, so paymentOrder must be set
     * first, as openPaymentSheet does; a null order kind is passed on as null.
     */
    private fun loadPaymentActions() {
        viewModelScope.launch {
            // The methods on offer depend on the kind of the order being paid.
            paymentRepository.loadAvailableActions(_uiState.value.paymentOrder?.orderKind).onSuccess { actions ->
                _uiState.update {
                    it.copy(
                        paymentActions = actions,
                        isPaymentLoading = false,
                        paymentErrorMessage = null,
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        paymentErrorMessage = friendlyPaymentError(error.message, "支付方式加载失败"),
                        isPaymentLoading = false,
                        paymentActions = emptyList(),
                    )
                }
            }
        }
    }

/**
 * Routes the action: the two app actions go to their launch flows and the two QR actions to
 * startQRCodePayment. The credential and double-submit checks and the submitting flag are done by
 * startPaymentAction before it runs.
 */
private suspend fun runPaymentAction(
    auth: String?,
    orderId: String,
    credential: OrderAccessCredential?,
    currentUserPhone: String?,
    launchAlipayPayment: suspend (String) -> AlipayPaymentResult,
    launchWeChatPayment: suspend (WeChatAppPayResponse) -> WeChatPaymentResult,
    action: PaymentAction,
    order: OrderItemDto
) {
    when (action) {
        PaymentAction.AlipayApp -> startAlipayPayment(
            auth,
            orderId,
            credential,
            action,
            currentUserPhone,
            launchAlipayPayment
        )

        PaymentAction.WeChatApp -> startWeChatPayment(
            auth,
            orderId,
            credential,
            action,
            currentUserPhone,
            launchWeChatPayment
        )

        PaymentAction.WeChatNative,
        PaymentAction.AlipayQRCode -> startQRCodePayment(
            auth,
            order,
            orderId,
            credential,
            action,
            currentUserPhone
        )
    }
}
}
