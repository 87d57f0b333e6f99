/*
 * Covers HelpScreen's category view, search, and knowledge chat against the test server's help
 * articles. It also tests helpKnowledgeReply directly with two articles. onDetailVisibleChange
 * reports whether a detail view is open, and the test tracks this in a local flag. The reply tests
 * pin the matching rules. Alias words reach their topic, a match found only inside an article body
 * is rejected, and no match or an empty list gives fixed messages.
 */
package cn.lormenia.datarecovery.ui.help

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.help.HelpArticleDto
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpScreenTest {
    @get:Rule
    val rule = screenHostRule()

    /**
     * True when at least one node has exactly this text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun categorySearchAndKnowledgeQuestion() {
        // Started before HelpScreen builds its repository, so the articles come from this server.
        TestBackend.server
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        var detail = false
        rule.setContent { JifengDataRecoveryTheme { HelpScreen(onDetailVisibleChange = { detail = it }) } }
        rule.waitForText("订单问题")
        rule.onNodeWithText("订单问题").performClick()
        rule.waitForText("如何申请退款？")
        assertTrue(detail)
        // A category lists only its own articles, so the recovery question must be absent under
        // order questions.
        assertTrue(!shown("删除很久的照片还能恢复吗？"))
        rule.onNodeWithText("如何申请退款？").performClick()
        rule.waitForText("客服会在24小时内处理")
        // Leaving the article closes the detail view, and onDetailVisibleChange must report false.
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForIdle()
        assertTrue(!detail)

        // Searching for 照片 must find the recovery question and leave out the refund one.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("照片")
        rule.waitForText("搜索结果")
        assertTrue(shown("删除很久的照片还能恢复吗？") && !shown("如何申请退款？"))
        // Clears the search field before switching to the 资料库 tab.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("")

        rule.onNodeWithText("资料库").performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("照片删了还能找回吗")
        rule.onNodeWithText("发送").performClick()
        rule.waitForText("我从资料库匹配到这个问题")
        rule.waitForText("只要数据未被覆盖就有机会恢复")
    }

    @Test
    fun knowledgeRepliesFollowTheMatchRules() {
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        val refund = HelpArticleDto("h2", "order", "如何申请退款？", "在售后服务中选择订单并提交退款申请。")
        val photo = HelpArticleDto("h3", "recovery", "删除很久的照片还能恢复吗？", "只要数据未被覆盖就有机会恢复。")
        // A matched reply ends with the article's displayContent, which is what the first two
        // assertions test.
        val articles = listOf(refund, photo)
        // An everyday word reaches its topic through the alias groups.
        assertTrue(helpKnowledgeReply("怎么退钱", articles).endsWith(refund.displayContent))
        assertTrue(helpKnowledgeReply("误删的相片能找回吗", articles).endsWith(photo.displayContent))
        // A word found only in a body is too loose to answer with.
        assertEquals("暂时没有匹配到很准确的帮助内容，请换个说法再试。", helpKnowledgeReply("选择", articles))
        // Unrelated input and an empty article list both give the no-content reply. A body-only
        // match gets a different message.
        assertTrue(helpKnowledgeReply("今天天气", articles).startsWith("资料库暂时没有可匹配的内容"))
        assertTrue(helpKnowledgeReply("如何申请退款", emptyList()).startsWith("资料库暂时没有可匹配的内容"))
    }
}
