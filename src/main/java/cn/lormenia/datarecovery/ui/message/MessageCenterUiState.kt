/*
 * Message center screen state; defaults mean loading, with no messages, selection or error yet.
 */
package cn.lormenia.datarecovery.ui.message

import cn.lormenia.datarecovery.data.message.UserMessageReceiptDto

data class MessageCenterUiState(
    val isLoading: Boolean = true,
    val messages: List<UserMessageReceiptDto> = emptyList(),
    val selectedMessage: UserMessageReceiptDto? = null,
    val errorMessage: String? = null,
)
