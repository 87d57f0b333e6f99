/*
 * Renders AgreementDetailContent with a body in which Chinese text follows a URL with no space
 * between them. It checks that the link ends where the URL ends and that the following characters
 * stay ordinary text.
 */
package cn.lormenia.datarecovery.ui.agreement

import androidx.compose.ui.test.onNodeWithText
import cn.lormenia.datarecovery.data.agreement.AgreementContent
import cn.lormenia.datarecovery.ui.screenHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgreementTextTest {
    @get:Rule
    val rule = screenHostRule()

    @Test
    fun chineseTextRightAfterAPlainUrlStaysText() {
        val content = AgreementContent("user", "用户协议", "请访问https://example.com/terms了解更多", null, null)
        rule.setContent { AgreementDetailContent("用户协议", AgreementDetailUiState(content = content), onBack = {}, onRetry = {}) }
        // This is an exact match, so it passes only when some node's text is the bare URL, with
        // none of the following Chinese characters absorbed into it.
        rule.onNodeWithText("https://example.com/terms").assertExists()
        rule.onNodeWithText("了解更多", substring = true).assertExists()
    }
}
