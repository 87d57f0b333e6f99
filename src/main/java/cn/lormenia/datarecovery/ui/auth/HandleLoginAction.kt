/*
 * Runs the SMS-code login. It checks the two consent flags in order, then launches loginBySms with
 * the phone and code held in state. The session goes to onLoginSuccess, or the error becomes a
 * user-facing alert.
 */
package cn.lormenia.datarecovery.ui.auth

import android.content.Context

import androidx.compose.runtime.MutableState

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.auth.AuthRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
        alertMessage.value = appLocalized("请先阅读并同意相关协议")
        return
    }
    // The checkbox alone is not enough: if the required agreements are not yet accepted, the
    // consent dialog opens instead and no request is sent.
    if (!hasAcceptedRequiredAgreements.value) {
        showAgreementConsent.value = true
        return
    }
    scope.launch {
        isLoading.value = true
        val result =
                authRepository.loginBySms(
                        context = context,
                        phone = phoneNumber.value,
                        code = verifyCode.value,
                )
        // Loading is cleared before the result is handled, so the spinner is already gone when the
        // callback moves on or the alert shows.
        isLoading.value = false
        result
                // The caller saves the session (SessionManager.save) when it is handed over.
                .onSuccess { session -> onLoginSuccess(session) }
                .onFailure { alertMessage.value = friendlySmsLoginError(it.message) }
    }
}
