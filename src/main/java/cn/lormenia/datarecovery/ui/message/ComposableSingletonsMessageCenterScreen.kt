/*
 * Holds reusable composable lambdas for the message center: a localized reload label, two white
 * back chevrons, and a sample page. The sample page puts a navigation bar above a lazy list
 * holding one receipt, all inside MessageGradientPage.
 */
package cn.lormenia.datarecovery.ui.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.message.UserMessageContentDto
import cn.lormenia.datarecovery.data.message.UserMessageReceiptDto

object ComposableSingletonsMessageCenterScreen {
  
    /**
     * The RowScope receiver lets this label sit directly in a Row-based content slot, such as a
     * button's.
     */
    internal val reloadButtonLabel: @Composable RowScope.() -> Unit = { Text(text = appLocalized("重新加载")) }

  
    /**
     * Differs from backIcon only in size, 16dp against 28dp.
     */
    internal val smallBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ChevronLeft, contentDescription = appLocalized("返回"), modifier = Modifier.size(16.dp), tint = Color.White)
    }

  
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ChevronLeft, contentDescription = appLocalized("返回"), modifier = Modifier.size(28.dp), tint = Color.White)
    }

  
    /**
     * The list's weight of 1f makes it fill the column height left below the navigation bar.
     */
    internal val previewListContent: @Composable ColumnScope.() -> Unit = {
        MessageNavigationBar("消息通知", {})
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Sample message shown in the preview page
            val previewReceipts = listOf(UserMessageReceiptDto("1", "unread", "2026-06-01T10:00:00.000Z", message = UserMessageContentDto("m1", "manual_push", "订单处理进度更新", "您的数据恢复订单已有新的处理进度，请进入订单详情查看。")))
            // Items are addressed by index, so the single sample receipt renders once, at index 0.
            items(previewReceipts.size) { idx ->
                val item = previewReceipts[idx]
                // The empty click handler makes tapping the card do nothing here.
                MessageCenterCard(item, {})
            }
        }
    }

  
    /**
     * previewListContent needs a ColumnScope receiver, so it can only be called inside this page's
     * content lambda.
     */
    internal val previewPage: @Composable () -> Unit = {
        MessageGradientPage { previewListContent() }
    }
}
