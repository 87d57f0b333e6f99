package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.getAccessCredential
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import kotlinx.coroutines.Job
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
    private val _uiState = MutableStateFlow(OrdersUiState())
    val uiState: StateFlow<OrdersUiState> = _uiState.asStateFlow()

    private var lastAuthorization: String? = null
    private var lastGuestId: String? = null
    private var qrPaymentJob: Job? = null

    fun refresh(authorization: String?, guestId: String? = null) {
        val credential = authorization?.takeIf { it.isNotBlank() }
        // The guest id is only used when there is no authorization
        val guestCredential = if (credential == null) guestId?.takeIf { it.isNotBlank() } else null
        // Forgetting the last credentials makes the next signed-in refresh count as an access
        // change and reset the state.
        if (credential == null && guestCredential == null) {
            lastAuthorization = null
            lastGuestId = null
            _uiState.value = OrdersUiState(
                isLoading = false,
                errorHint = appLocalized("请先登录后查看订单")
            )
            return
        }

        // A change of account or guest id resets the whole state, so one user's orders never stay
        // on screen under another's. Passing a different guest id while authorized changes
        // nothing, because the guest credential is then always null.
        val accessChanged = credential != lastAuthorization || guestCredential != lastGuestId
        lastAuthorization = credential
        lastGuestId = guestCredential
        if (accessChanged) {
            _uiState.value = OrdersUiState(isLoading = true)
        }
        viewModelScope.launch {
            // The spinner shows only when the list is empty, so a refresh of the same account
            // keeps the current orders visible.
            _uiState.update { it.copy(isLoading = it.orders.isEmpty(), errorHint = null) }
            repository.loadOrders(credential, guestCredential).onSuccess { orders ->
                _uiState.value = OrdersUiState(isLoading = false, orders = orders)
            }.onFailure { error ->
                _uiState.update {
                    // On failure the previous orders stay in place, and only the hint is set.
                    it.copy(
                        isLoading = false,
                        errorHint = friendlyOrderError(error.message, "订单列表加载失败")
                    )
                }
            }
        }
    }

    fun cancelOrder(authorization: String?, order: OrderItemDto) {
        val credential = authorization?.takeIf { it.isNotBlank() }
        val orderId = order.id?.takeIf { it.isNotBlank() }
        val accessCredential = order.getAccessCredential()
        // Cancelling needs either the user's authorization or the order's own access credential,
        // and always a non-blank id.
        if ((credential == null && accessCredential == null) || orderId == null) {
            _uiState.update { it.copy(actionHint = appLocalized("订单信息缺失，无法取消")) }
            return
        }

        viewModelScope.launch {
            repository.cancelOrder(credential, orderId, accessCredential).onSuccess { cancelledOrder ->
                _uiState.update { state ->
                    state.copy(
                        orders = state.orders.map { item -> if (item.id == orderId) cancelledOrder else item },
                        actionHint = appLocalized("订单已取消")
                    )
                }
            }.onFailure { error ->
                _uiState.update { it.copy(actionHint = friendlyOrderError(error.message, "取消订单失败")) }
            }
        }
    }

    fun openUsageGuide() {
        _uiState.update { it.copy(isUsageGuideVisible = true) }
        // Visibility is set before this check, so a repeated open while a load runs shows the
        // guide without starting a second request.
        if (_uiState.value.isUsageGuideLoading) return

        _uiState.update { it.copy(isUsageGuideLoading = true) }
        viewModelScope.launch {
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
                // A guide loaded earlier is kept on failure. The fallback is used only when none
                // exists yet.
                _uiState.update {
                    it.copy(
                        isUsageGuideLoading = false,
                        usageGuide = it.usageGuide ?: OrderUsageGuideContent.fallback()
                    )
                }
            }
        }
    }

}
