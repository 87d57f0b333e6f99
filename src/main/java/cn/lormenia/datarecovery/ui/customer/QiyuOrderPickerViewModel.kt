/*
 * Loads orders for a login token or guest account and exposes them as one state flow. refresh
 * chooses the credential, failing at once without a request when neither is usable, then marks
 * loading and fills state from the repository result. The action message is kept across reloads
 * until consumeActionMessage clears it.
 */
package cn.lormenia.datarecovery.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 按 Token / 游客账号拉取订单列表。 */
class QiyuOrderPickerViewModel(private val repository: OrderRepository = OrderRepository(),) : ViewModel() {

    private val _uiState = MutableStateFlow(QiyuOrderPickerUiState())
    val uiState: StateFlow<QiyuOrderPickerUiState> = _uiState.asStateFlow()

    fun refresh(authorization: String?, guestId: String? = null) {
        // A blank token counts as no token, so it falls through to the guest check.
        val auth = authorization?.takeIf { it.isNotBlank() }
        // 已有登录 Token 时不再使用游客账号
        val guest = if (auth == null) guestId?.takeIf { it.isNotBlank() } else null
        if (auth == null && guest == null) {
            // Replaces the whole state, dropping any listed orders and action message.
            _uiState.value = QiyuOrderPickerUiState(
                isLoading = false,
                errorMessage = appLocalized("请先登录后再发送订单"),
            )
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            repository.loadOrders(authorization = auth, guestId = guest).fold(
                onSuccess = { orders ->
                    _uiState.value = QiyuOrderPickerUiState(
                        isLoading = false,
                        orders = orders,
                        errorMessage = null,
                        actionMessage = _uiState.value.actionMessage,
                    )
                },
                onFailure = { e ->
                    _uiState.update {
                        // Keeps previously loaded orders; only the flag and the error change.
                        it.copy(
                            isLoading = false,
                            errorMessage = friendlyQiyuOrderLoadError(e.message),
                        )
                    }
                },
            )
        }
    }

    fun showActionMessage(message: String) {
        _uiState.update { it.copy(actionMessage = message) }
    }

    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }
}
