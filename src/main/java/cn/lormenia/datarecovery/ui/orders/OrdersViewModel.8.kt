package cn.lormenia.datarecovery.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.ui.auth.friendlyPhoneBindingError
import cn.lormenia.datarecovery.ui.auth.friendlySmsSendError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Phone binding flow: opens the binding sheet, sends the SMS code, submits the
// binding and binds the phone to a guest order or an account.
class OrdersViewModel : ViewModel() {
    private val repository: OrderRepository = OrderRepository()
    private val authRepository: AuthRepository = AuthRepository()
    private val _uiState = MutableStateFlow(OrdersUiState())

    fun openPhoneBindingSheet() {
        // Without binding state there is no order or account to bind, so the sheet stays closed.
        if (_uiState.value.phoneBinding == null) return
        _uiState.update {
            it.copy(
                isBindingPhone = true,
                phoneBindingMessage = null,
            )
        }
    }

    fun sendPhoneBindingSmsCode(phone: String) {
        val normalizedPhone = phone.trim()
        if (!isValidPhone(normalizedPhone)) {
            _uiState.update { it.copy(phoneBindingMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        // A send while one is in flight is ignored. The flag is cleared on both success and
        // failure, so a failed send can be retried.
        if (_uiState.value.isPhoneBindingSendingCode) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isPhoneBindingSendingCode = true,
                    phoneBindingMessage = null,
                )
            }
            authRepository.sendSmsCode(normalizedPhone)
                .onSuccess { devCode ->
                    // The same message field carries both the sent notice and errors.
                    _uiState.update {
                        it.copy(
                            isPhoneBindingSendingCode = false,
                            phoneBindingMessage = if (devCode == null) {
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
                            phoneBindingMessage = friendlySmsSendError(error.message),
                        )
                    }
                }
        }
    }

    fun submitPhoneBinding(
        phone: String,
        code: String,
        deviceInfo: AndroidDeviceInfo,
    ) {
        // The binding is read before launch, so this submission keeps it even if state changes
        // meanwhile.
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
        // Only 4 to 6 digits after trimming pass: " 1234 " is accepted, "12a4" and "1234567" are
        // rejected.
        if (!normalizedCode.matches(Regex("^\\d{4,6}$"))) {
            _uiState.update { it.copy(phoneBindingMessage = appLocalized("请输入4-6位数字验证码")) }
            return
        }
        if (_uiState.value.isPhoneBindingSubmitting) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = true,
                    phoneBindingMessage = null,
                )
            }
            // Both modes are handled here. Each branch must clear isPhoneBindingSubmitting on
            // every exit, or the submit stays locked.
            when (binding.mode) {
                OrdersPhoneBindingMode.GuestOrder -> bindGuestOrderPhone(binding, normalizedPhone, normalizedCode, deviceInfo)
                OrdersPhoneBindingMode.Account -> bindAccountPhone(binding, normalizedPhone, normalizedCode)
            }
        }
    }

    private suspend fun bindGuestOrderPhone(
        binding: OrdersPhoneBindingState,
        normalizedPhone: String,
        normalizedCode: String,
        deviceInfo: AndroidDeviceInfo,
    ) {
        // A blank order id counts as missing, the same as null.
        val orderId = binding.order.id?.takeIf { it.isNotBlank() }
        val credential = binding.credential
        // The submitting flag was already set before this check, so it has to be cleared here too.
        if (orderId == null || credential == null) {
            _uiState.update {
                it.copy(
                    isPhoneBindingSubmitting = false,
                    phoneBindingMessage = appLocalized("游客订单访问凭证缺失，请稍后重试"),
                )
            }
            return
        }
        repository.bindContactPhone(
            authorization = binding.authorization,
            orderId = orderId,
            phone = normalizedPhone,
            smsCode = normalizedCode,
            credential = credential,
            autoLogin = true,
            deviceInfo = deviceInfo.toAuthDeviceInfoDto(),
        )
            .onSuccess { payload ->
                val updatedOrder = payload.order ?: binding.order.copy(visitorContact = normalizedPhone)
                // Without an auth payload this is null, and so is sessionOverride.
                val updatedSession = payload.auth?.toAuthSession(normalizedPhone)
                payload.auth?.trackAttributionAfterAutoLogin("phone")
                applyUpdatedOrder(orderId, updatedOrder)
                _uiState.update {
                    // On success the sheet closes and phoneBinding is cleared, so the same binding
                    // cannot be submitted twice.
                    it.copy(
                        error = null,
                        phoneBindingSuccessOrder = updatedOrder,
                        phoneBinding = null,
                        isBindingPhone = false,
                        isPhoneBindingSubmitting = false,
                        phoneBindingMessage = null,
                        sessionOverride = updatedSession,
                    )
                }
            }
            .onFailure { error ->
                _uiState.update {
                    // On failure the sheet and binding stay as they are, so the user can correct
                    // the code and retry.
                    it.copy(
                        isPhoneBindingSubmitting = false,
                        phoneBindingMessage = friendlyPhoneBindingError(error.message),
                    )
                }
            }
    }

}
