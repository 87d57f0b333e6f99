/*
 * Runs WeChat login in two steps inside one coroutine: it asks the launcher for an authorization
 * code, then exchanges that code through loginByWeChat. The same consent checks as the SMS path
 * come first. isWeChatLoading guards the whole exchange and stays set for all of it.
 */
package cn.lormenia.datarecovery.ui.auth

import android.content.Context

import androidx.compose.runtime.MutableState

import cn.lormenia.datarecovery.core.auth.WeChatAuthLauncher
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.auth.AuthRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun handleWeChatLogin(
        scope: CoroutineScope,
        isLoading: MutableState<Boolean>,
        isWeChatLoading: MutableState<Boolean>,
        agreedToTerms: MutableState<Boolean>,
        hasAcceptedRequiredAgreements: MutableState<Boolean>,
        alertMessage: MutableState<String?>,
        showAgreementConsent: MutableState<Boolean>,
        weChatAuthLauncher: WeChatAuthLauncher,
        authRepository: AuthRepository,
        context: Context,
        onLoginSuccess: (AuthSession) -> Unit,
) {
    if (!agreedToTerms.value) {
        alertMessage.value = appLocalized("请先阅读并同意相关协议")
        return
    }
    if (!hasAcceptedRequiredAgreements.value) {
        showAgreementConsent.value = true
        return
    }
    scope.launch {
        // Ignore repeated taps while an authorization is already running.
        if (isWeChatLoading.value) return@launch
        isWeChatLoading.value = true
        try {
            // Suspends until the launcher returns a code. If it throws, the exchange is skipped
            // and the catch below shows the alert.
            val authCode = weChatAuthLauncher.requestAuthCode()
            val result = authRepository.loginByWeChat(context, authCode)
            result
                    // The caller saves the session (SessionManager.save) when it is handed over.
                    .onSuccess { session -> onLoginSuccess(session) }
                    .onFailure { alertMessage.value = friendlyWeChatLoginError(it.message) }
        } catch (error: Exception) {
            // Thrown errors and failed Results both go through friendlyWeChatLoginError, so either
            // way the user sees the same kind of message.
            alertMessage.value = friendlyWeChatLoginError(error.message)
        } finally {
            // This is cleared in finally, so neither a failed Result nor a thrown error leaves the
            // button locked.
            isWeChatLoading.value = false
        }
    }
}
