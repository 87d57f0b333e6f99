package cn.lormenia.datarecovery.ui.auth

import android.content.Context

import androidx.compose.runtime.MutableState

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.auth.AuthRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Uses the same two consent gates as sendVerifyCode, in the same order. No request starts until
 * both pass.
 */
internal fun handleLogin(
        scope: CoroutineScope,
        isLoading: MutableState<Boolean>,
        agreedToTerms: MutableState<Boolean>,
        hasAcceptedRequiredAgreements: MutableState<Boolean>,
        alertMessage: MutableState<String?>,
        showAgreementConsent: MutableState<Boolean>,
        phoneNumber: MutableState<String>,
        verifyCode: MutableState<String>,
        authRepository: AuthRepository,
        context: Context,
        onLoginSuccess: (AuthSession) -> Unit,
) {
    if (!agreedToTerms.value) {
        alertMessage.value = appLocalized("请先阅读并同意用户协议和隐私协议")
        return
    }
    if (!hasAcceptedRequiredAgreements.value) {
        showAgreementConsent.value = true
        return
    }
    scope.launch {
        isLoading.value = true
        val result =
                authRepository.loginWithPhone(
                        phoneNumber = phoneNumber.value,
                        verifyCode = verifyCode.value,
                )
        // The flag is cleared before the result is inspected, so loading ends on both the success
        // and the failure path.
        isLoading.value = false
        result
                .onSuccess { session ->
                    authRepository.saveSession(session)
                    onLoginSuccess(session)
                }
                .onFailure { alertMessage.value = it.message ?: appLocalized("登录失败，请重试") }
    }
}
