package cn.lormenia.datarecovery.ui.agreement

import cn.lormenia.datarecovery.data.agreement.AgreementContent

/**
 * 协议详情页 UI 状态。
 */
internal data class AgreementDetailUiState(
    val isLoading: Boolean = false,
    val content: AgreementContent? = null,
    val errorMessage: String? = null,
)
