/*
 * Renders the message at a list index as a MessageCenterCard; a click opens it through the view
 * model with the stored authorization header.
 */
package cn.lormenia.datarecovery.ui.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.lormenia.datarecovery.data.message.UserMessageReceiptDto

/**
 * LazyList 消息项内容。
 */
internal class MessageCenterItemContent(
    private val items: List<UserMessageReceiptDto>,
    private val viewModel: MessageCenterViewModel,
    private val authorizationHeader: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        MessageCenterCard(
            item,
            {
                // Captures this item, so each card opens its own message.
                viewModel.openMessage(authorizationHeader, item)
            }
        )
    }
}
