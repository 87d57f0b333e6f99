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
                        title = agreement.title,
                        content = appLocalized("正在请求协议内容…"),
                )
        val result = agreementRepo.getAgreementByType(agreement.apiType)
        // The dialog is replaced with the same title, so it stays open and only the body changes.
        agreementDialog.value =
                AgreementDialogState(
                        title = agreement.title,
                        content =
                                result.fold(
                                        onSuccess = { it.content.ifBlank { appLocalized("暂无协议内容") } },
                                        onFailure = { "协议加载失败，请稍后重试。${it.message ?: ""}" },
                                ),
                )
    }
}
