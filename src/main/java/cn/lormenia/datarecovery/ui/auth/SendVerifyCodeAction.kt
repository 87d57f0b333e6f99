/*
 * Requests an SMS code for the trimmed phone number. A running countdown blocks the request, and
 * the same two consent checks as login come first. The countdown also serves as the resend lock.
 */
package cn.lormenia.datarecovery.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.auth.AuthRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun sendVerifyCode(
        scope: CoroutineScope,
        countdown: MutableIntState,
        agreedToTerms: MutableState<Boolean>,
        hasAcceptedRequiredAgreements: MutableState<Boolean>,
        alertMessage: MutableState<String?>,
        showAgreementConsent: MutableState<Boolean>,
        phoneNumber: MutableState<String>,
        authRepository: AuthRepository,
) {
    // A countdown above zero means a code was just requested, so the tap is ignored and no alert
    // is shown.
    if (countdown.intValue > 0) return
    if (!agreedToTerms.value) {
        alertMessage.value = appLocalized("请先阅读并同意相关协议")
        return
    }
    if (!hasAcceptedRequiredAgreements.value) {
        showAgreementConsent.value = true
        return
    }
    // The countdown starts with the request, so a tap while it is on its way sends nothing; a
    // failed send clears it again.
    countdown.intValue = 60
    scope.launch {
        // The number is trimmed here so that stray spaces from input are not sent with the
        // request.
        val phone = phoneNumber.value.trim()
        authRepository
                .sendSmsCode(phone)
                .onSuccess { countdown.intValue = 60 }
                .onFailure {
                    countdown.intValue = 0
                    alertMessage.value = friendlySmsSendError(it.message)
                }
    }
}
