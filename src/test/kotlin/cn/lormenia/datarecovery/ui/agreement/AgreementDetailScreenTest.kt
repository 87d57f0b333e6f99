package cn.lormenia.datarecovery.ui.agreement

import androidx.compose.ui.test.onAllNodesWithText
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgreementDetailScreenTest {
    @get:Rule
    val rule = screenHostRule()

    @Test
    fun agreementTextFromTheServerShows() {
        TestBackend.server
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        rule.setContent {
            JifengDataRecoveryTheme { AgreementDetailScreen(title = "用户协议", type = "user_agreement", onBack = {}) }
        }
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("本应用提供数据恢复咨询与远程恢复服务。", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
