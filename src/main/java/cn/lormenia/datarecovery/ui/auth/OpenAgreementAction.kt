package cn.lormenia.datarecovery.ui.auth

import androidx.compose.runtime.MutableState

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.agreement.AgreementRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each call launches its own fetch. A result is shown only while its agreement's dialog is open.
 */
internal fun openAgreement(
        scope: CoroutineScope,
        agreementDialog: MutableState<AgreementDialogState?>,
        agreementRepo: AgreementRepository,
        agreement: LoginAgreement,
) {
    scope.launch {
        // Show the dialog with a placeholder while the text is fetched.
        agreementDialog.value =
                AgreementDialogState(
                        agreement = agreement,
                        title = agreement.title,
                        content = appLocalized("正在加载协议内容"),
                )
        val result = agreementRepo.loadAgreement(agreement.apiType)
        // A dialog closed or switched to another agreement meanwhile is left as it is.
        if (agreementDialog.value?.agreement != agreement) return@launch
        // The dialog is replaced with the same title, so it stays open and only the body changes.
        agreementDialog.value =
                AgreementDialogState(
                        agreement = agreement,
                        title = agreement.title,
                        isLoading = false,
                        content =
                                result.fold(
                                        onSuccess = { it.content.ifBlank { appLocalized("暂无协议内容") } },
                                        onFailure = { appLocalized("协议内容加载失败，请稍后重试") },
                                ),
                )
    }
}
