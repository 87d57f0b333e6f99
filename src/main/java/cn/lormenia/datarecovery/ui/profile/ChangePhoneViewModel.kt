/*
 * Validates phone and code input locally, then calls AuthRepository in viewModelScope to send SMS
 * codes and to change or bind the phone. Results are published through one StateFlow of
 * ChangePhoneUiState. Busy flags are set before each launch and cleared in both the success and
 * failure branches. Messages and results stay in state until consumeActionMessage or
 * consumeSuccess clears them.
 */
package cn.lormenia.datarecovery.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.ui.auth.friendlyPhoneBindingError
import cn.lormenia.datarecovery.ui.auth.friendlySmsSendError

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChangePhoneViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(ChangePhoneUiState())
    val uiState: StateFlow<ChangePhoneUiState> = _uiState.asStateFlow()

    fun sendCode(newPhone: String) {
        // Ignores the call while a send is running; the flag is set below before the coroutine
        // starts, so a second tap already sees it.
        if (_uiState.value.isSendingCode) return
        if (!isValidPhone(newPhone)) {
            _uiState.update { it.copy(actionMessage = appLocalized("请输入正确的手机号码")) }
            return
        }
        // Clearing actionMessage keeps an old error from showing during a fresh attempt.
        _uiState.update { it.copy(isSendingCode = true, actionMessage = null) }
        viewModelScope.launch {
            authRepository.sendSmsCode(newPhone)
                .onSuccess {
                    // This is a counter rather than a flag: each successful send bumps it, for
                    // example from 0 to 1 and then to 2, so two sends in a row still produce
                    // distinct states.
                    _uiState.update { state ->
                        state.copy(
                            isSendingCode = false,
                            sentCodeSerial = state.sentCodeSerial + 1,
                            actionMessage = null,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isSendingCode = false,
                            actionMessage = friendlySmsSendError(error.message),
                        )
                    }
                }
        }
    }

    fun submit(
        authorization: String?,
        oldPhone: String?,
        newPhone: String,
        code: String,
        isFirstBinding: Boolean,
    ) {
        // Null, empty and whitespace-only authorization all become null and stop here before any
        // network call.
        val token = authorization?.takeIf { it.isNotBlank() }
        if (token == null) {
            _uiState.update { it.copy(actionMessage = appLocalized("请先登录后再绑定手机号")) }
            return
        }
        if (!isValidPhone(newPhone)) {
            _uiState.update { it.copy(actionMessage = appLocalized("请输入正确的新手机号")) }
            return
        }
        // Accepts only 4 to 6 digits: 1234 and 123456 pass, while 123 and 12a4 fail.
        if (!code.matches(Regex("^\\d{4,6}$"))) {
            _uiState.update { it.copy(actionMessage = appLocalized("请输入4-6位数字验证码")) }
            return
        }
        // The busy check runs after validation, so invalid input still gets its message while a
        // submit is running.
        if (_uiState.value.isSubmitting) return

        _uiState.update { it.copy(isSubmitting = true, actionMessage = null, success = null) }
        viewModelScope.launch {
            authRepository.changePhone(
                token,
                newPhone,
                code,
                oldPhone?.takeIf { it.isNotBlank() },
            )
                .onSuccess { result ->
                    _uiState.update {
                        // Uses a non-blank phone from the response and otherwise falls back to the
                        // typed number; a first binding keeps the session, while a change sets
                        // shouldLogout.
                        it.copy(
                            isSubmitting = false,
                            success = ChangePhoneSuccess(
                                newPhone = result.phone?.takeIf { value -> value.isNotBlank() } ?: newPhone,
                                userId = result.id,
                                shouldLogout = !isFirstBinding,
                                message = appLocalized(
                                    if (isFirstBinding) "手机号绑定成功" else "手机号修改成功，请重新登录",
                                ),
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            actionMessage = friendlyPhoneBindingError(error.message),
                        )
                    }
                }
        }
    }

    /**
     * StateFlow hands its current value to each new collector, so the message must be cleared or
     * it shows again.
     */
    fun consumeActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }

    fun consumeSuccess() {
        _uiState.update { it.copy(success = null) }
    }

    /**
     * Requires eleven digits, a leading 1 and a second digit from 3 to 9: 13800138000 passes,
     * while 12800138000 and ten-digit input fail.
     */
    private fun isValidPhone(phone: String): Boolean = phone.matches(Regex("^1[3-9]\\d{9}$"))
}
