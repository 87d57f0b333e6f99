/*
 * Drives the message center screen against the test backend: it signs in a fresh account and pays
 * an order, which leaves two messages, a welcome and a payment notice. It then checks the unread
 * count the screen reports, opening a message by tapping it, and opening one by pushed id. Read
 * state is checked on the server through `statuses`, not only on screen, because marking a message
 * read is a network call that lands after the detail view appears.
 */
package cn.lormenia.datarecovery.ui.message

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.message.MessageRepository
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.waitFor
import cn.lormenia.datarecovery.ui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageCenterScreenTest {
    @get:Rule
    val rule = screenHostRule()
    private val server = TestBackend.server

    /**
     * Maps each message title to its receipt status as the server now holds it. A receipt without
     * a message falls under the null key, and for a duplicate title the last receipt wins.
     */
    private fun statuses(auth: String) = runBlocking {
        MessageRepository().loadMessages(auth).getOrThrow().associate { it.message?.title to it.status }
    }

    @Test
    fun openingAMessageMarksItReadAndAPushedIdOpensItsMessage() {
        // The screen's texts are matched in Chinese below, so the language is fixed before
        // anything is composed.
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        val auth = TestBackend.signIn("13700000801")
        // Paying this order is what produces the second unread message, the payment notice looked
        // up by title just below.
        val order = runBlocking { OrderRepository().createOrder(auth, CreateOrderRequest(projectId = "photo", planId = "photo-standard")).getOrThrow() }
        server.markPaid(order.id!!)
        // This id is kept so it can later be pushed through `highlight` as if it came from a
        // notification.
        val paidMessageId = runBlocking { MessageRepository().loadMessages(auth).getOrThrow() }
            .first { it.message?.title == "订单支付成功" }.message!!.id
        // Compose state, so assigning it after `setContent` recomposes the screen with a new
        // `highlightMessageId` and no new content.
        var highlight by mutableStateOf<String?>(null)
        // Every reported count is appended, so the test can check both that the first report is
        // exactly one value and what the latest one is.
        val unread = mutableListOf<Int>()
        rule.setContent {
            JifengDataRecoveryTheme {
                MessageCenterScreen(auth, onBack = {}, highlightMessageId = highlight, onUnreadCountChange = { unread += it })
            }
        }
        // Both messages start unread, so the single report expected here is 2.
        rule.waitForText("欢迎使用数据恢复")
        // Reported once the list has loaded, not before.
        assertEquals(listOf(2), unread)

        rule.onNodeWithText("欢迎使用数据恢复").performClick()
        rule.waitForText("消息详情")
        // Polled, since the read mark reaches the server only after the detail has opened.
        rule.waitFor { statuses(auth)["欢迎使用数据恢复"] == "read" }
        rule.waitForText("已读")
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForText("消息通知")
        // Back on the list, the count reported drops from 2 to 1.
        rule.waitFor { unread.last() == 1 }

        // A pushed message id opens that message and marks it read.
        rule.runOnIdle { highlight = paidMessageId }
        // Only the change of `highlight` opens this detail; nothing was clicked.
        rule.waitForText("消息详情")
        rule.waitForText("工程师将尽快与您联系")
        rule.waitFor { statuses(auth)["订单支付成功"] == "read" }
        // Both messages are now read, so the last count reported is 0.
        rule.waitFor { unread.last() == 0 }
    }
}
