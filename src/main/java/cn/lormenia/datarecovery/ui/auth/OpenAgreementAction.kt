package cn.lormenia.datarecovery.ui.auth

import androidx.compose.runtime.MutableState

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.agreement.AgreementRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each call launches its own fetch. The dialog shows whichever result is assigned last.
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
