/*
 * Holds the message-center screen state in one StateFlow and updates it from MessageRepository.
 * refresh loads the list when it has a non-blank token and can auto-open one highlighted message.
 * openMessage selects an item the user picked. Both refresh and openMessage go through
 * markReadIfNeeded, which on success sets the matching receipt's status to "read" in both the list
 * and the current selection. Failures become localized text in errorMessage via
 * friendlyMessageError, and closeDetail clears the selection.
 */
package cn.lormenia.datarecovery.ui.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.message.MessageRepository
import cn.lormenia.datarecovery.data.message.UserMessageReceiptDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MessageCenterViewModel(
    private val repository: MessageRepository = MessageRepository(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(MessageCenterUiState())
    val uiState: StateFlow<MessageCenterUiState> = _uiState.asStateFlow()

    // Remembers the last highlighted message that was auto-opened, so it is opened only once.
    private var openedHighlightMessageId: String? = null

    /**
     * A null or blank authorization replaces the whole state, dropping the loaded messages and the
     * selection, with a non-loading error, and no request is made.
     */
    fun refresh(authorization: String?, highlightMessageId: String? = null) {
        val token = authorization?.takeIf { it.isNotBlank() }
        if (token == null) {
            _uiState.value = MessageCenterUiState(
                isLoading = false,
                errorMessage = appLocalized("请先登录后查看消息通知"),
            )
            return
        }
        // The id is trimmed, so an all-whitespace highlight id counts as no highlight.
        val highlightId = highlightMessageId?.trim()?.takeIf { it.isNotEmpty() }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            repository.loadMessages(token)
                .onSuccess { messages ->
                    val openedMessage = messages.firstOrNull {
                        // The check against openedHighlightMessageId stops a repeat: refreshing
                        // twice with "m1" opens it only the first time, while a later "m2" still
                        // opens. The id is remembered only on a match, so an id missing from this
                        // list can still open on a later refresh.
                        highlightId != null &&
                                openedHighlightMessageId != highlightId &&
                                it.message?.id == highlightId
                    }
                    if (openedMessage != null) {
                        openedHighlightMessageId = highlightId
                    }
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            messages = messages,
                            selectedMessage = openedMessage ?: it.selectedMessage,
                            errorMessage = null,
                        )
                    }
                    // The selection is stored before marking, so the success update in
                    // markReadIfNeeded finds it by receiptId and patches it too.
                    if (openedMessage != null) {
                        markReadIfNeeded(token, openedMessage)
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = friendlyMessageError(error.message, "消息通知加载失败"),
                        )
                    }
                }
        }
    }

    fun openMessage(authorization: String?, item: UserMessageReceiptDto) {
        // Selecting works without a token; only marking the message as read needs one.
        _uiState.update { it.copy(selectedMessage = item) }
        val token = authorization?.takeIf { it.isNotBlank() } ?: return
        markReadIfNeeded(token, item)
    }

    private fun markReadIfNeeded(authorization: String, item: UserMessageReceiptDto) {
        // Nothing is sent without a non-blank receipt id or when the item is not unread.
        val receiptId = item.receiptId?.takeIf { it.isNotBlank() } ?: return
        if (!item.isUnread) return
        viewModelScope.launch {
            repository.markRead(authorization, receiptId)
                .onSuccess {
                    // The patch matches on receiptId against the state at completion time, so it
                    // also applies to a list that a refresh loaded while the request was running.
                    _uiState.update { state ->
                        state.copy(
                            messages = state.messages.map { message ->
                                if (message.receiptId == receiptId) {
                                    message.copy(status = "read")
                                } else {
                                    message
                                }
                            },
                            selectedMessage = state.selectedMessage?.let { selected ->
                                if (selected.receiptId == receiptId) {
                                    selected.copy(status = "read")
                                } else {
                                    selected
                                }
                            },
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(errorMessage = friendlyMessageError(error.message, "消息已读更新失败")) }
                }
        }
    }

    /**
     * openedHighlightMessageId is not reset here, so the next refresh with the same highlight id
     * does not reopen the message that was closed.
     */
    fun closeDetail() {
        _uiState.update { it.copy(selectedMessage = null) }
    }
}
