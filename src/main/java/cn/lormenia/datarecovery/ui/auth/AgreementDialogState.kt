/*
 * Immutable state for an agreement dialog, which starts out loading with the agreement's title and
 * empty content.
 */
package cn.lormenia.datarecovery.ui.auth

internal data class AgreementDialogState(
    val agreement: LoginAgreement,
    val title: String = agreement.title,
    val content: String = "",
    val isLoading: Boolean = true,
    val errorMessage: String? = null
)
