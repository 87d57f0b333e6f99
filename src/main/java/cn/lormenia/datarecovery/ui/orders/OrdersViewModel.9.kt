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
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.ui.auth.friendlyPhoneBindingError
import cn.lormenia.datarecovery.ui.payment.friendlyPaymentError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrdersViewModel(
    private val repository: OrderRepository = OrderRepository(),
    private val paymentRepository: PaymentRepository = PaymentRepository(),
    private val authRepository: AuthRepository = AuthRepository(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(OrdersUiState())
    /**
     * The identity of the last load, reused by refreshAfterMutation.
     */
    private var lastAuthorization: String? = null
    private var lastGuestId: String? = null

    private suspend fun bindAccountPhone(
        binding: OrdersPhoneBindingState,
        phone: String,
        code: String,
    ) {
        val authorization = binding.authorization
        // Stop before any network call, and clear the busy flag so the binding form can be
        // retried.
        if (authorization.isNullOrBlank()) {
            _uiState.update {
                it.copy(
                    phoneBindingError = appLocalized("登录状态失效，请重新登录后绑定手机号"),
                    phoneBindingBusy = false,
                )
            }
            return
        }

        authRepository.changePhone(
            authorization = authorization,
            phone = phone,
            code = code,
        ).onSuccess { user: AuthUserDto ->
            // The session keeps the bare token, without the "Bearer" prefix.
            val token = authorization.removePrefix("Bearer").trim().ifBlank { null }
            // If stripping the prefix leaves nothing, the order is still marked bound but no
            // session is handed out.
            _uiState.update { current ->
                val session = token?.let {
                    // The phone returned by the server wins, and the number just entered is the
                    // fallback.
                    AuthSession(token = it, userId = user.id, phone = user.phone ?: phone)
                }
                current.copy(
                    message = null,
                    boundOrder = binding.order.copy(accountPhone = phone),
                    phoneBinding = null,
                    showPhoneBindingFlow = false,
                    phoneBindingBusy = false,
                    phoneBindingError = null,
                    boundSession = session,
                )
            }
        }.onFailure { error ->
            _uiState.update {
                it.copy(
                    phoneBindingBusy = false,
                    phoneBindingError = friendlyPhoneBindingError(error.message),
                )
            }
        }
    }

    fun consumeBoundSession() {
        _uiState.update { it.copy(boundSession = null) }
    }

    /**
     * Accepts 11 digits: a 1, then 3 to 9, then nine more. For example, 13800000000 passes and
     * 12800000000 fails.
     */
    private fun isValidPhone(phone: String): Boolean = phone.matches(Regex("^1[3-9]\\d{9}$"))

    private fun AndroidDeviceInfo.toAuthDeviceInfoDto(): AuthDeviceInfoDto {
        return AuthDeviceInfoDto(
            deviceFingerprint = deviceId,
            androidId = androidId,
            deviceModel = deviceModel,
            deviceBrand = deviceBrand,
            systemVersion = systemVersion,
            totalStorageText = storageTotal,
            usedStorageText = storageUsed,
            channelSource = channelSource,
        )
    }

    private fun SmsLoginResponseDto.toAuthSession(fallbackPhone: String): AuthSession? {
        // A blank token yields no session. The user id falls back to the nested user, and the
        // phone to the number typed.
        val token = token?.takeIf { it.isNotBlank() } ?: return null
        val userId = userId ?: user?.id
        val phone = user?.phone ?: fallbackPhone
        return AuthSession(
            token = token,
            userId = userId,
            phone = phone,
        )
    }

    private fun SmsLoginResponseDto.trackAttributionAfterAutoLogin(method: String) {
        // Without a non-blank token, no login, register or clickid event is tracked at all.
        val token = token?.takeIf { it.isNotBlank() } ?: return
        val userId = userId ?: user?.id
        // When the response leaves isNewUser out, a first login (loginCount == 1) counts as new.
        // This local value is the one sent with the clickid report.
        val isNewUser = isNewUser ?: (user?.loginCount == 1)
        AdAttributionService.trackLogin(method)
        AdAttributionService.trackRegisterIfFirstLogin(
            userId = userId,
            method = method,
            loginCount = user?.loginCount,
            isNewUser = this.isNewUser,
        )
        // The bare token is prefixed again here to form the authorization header.
        AdAttributionService.reportClickidToBackend("Bearer $token", isNewUser, method)
    }

    private suspend fun refreshAfterMutation() {
        val authorization = lastAuthorization
        val guestId = lastGuestId
        // Nothing has been loaded yet, so there is nothing to refresh. On a failed reload the
        // current orders stay.
        if (authorization == null && guestId == null) return

        repository.loadOrders(
            authorization = authorization,
            guestId = guestId,
        ).onSuccess { orders: List<OrderItemDto> ->
            _uiState.update { it.copy(orders = orders) }
        }
    }

    private fun loadPaymentActions() {
        viewModelScope.launch {
            paymentRepository.loadAvailableActions().onSuccess { actions ->
                _uiState.update {
                    it.copy(
                        availableActions = actions,
                        paymentActionsLoading = false,
                        paymentActionsError = null,
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // On failure the list is emptied so no previously loaded actions stay on
                    // offer.
                    it.copy(
                        paymentActionsError = friendlyPaymentError(error.message, "支付方式加载失败"),
                        paymentActionsLoading = false,
                        availableActions = emptyList(),
                    )
                }
            }
        }
    }

}
