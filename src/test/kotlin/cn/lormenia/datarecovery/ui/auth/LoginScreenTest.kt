package cn.lormenia.datarecovery.ui.auth

import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.lormenia.datarecovery.core.auth.WeChatAuthCallbackRegistry
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.a.b as WeChatChecksum
import com.tencent.mm.opensdk.constants.Build as WeChatBuild
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val rule = screenHostRule()
    private val server = TestBackend.server
    private var session: AuthSession? = null

    private fun showLogin() {
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        rule.setContent { JifengDataRecoveryTheme { LoginScreen(onLoggedIn = { session = it }) } }
    }

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun smsLoginRefusesAnEmptyCodeThenTakesTheSentOne() {
        val phone = "13700000401"
        showLogin()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        rule.onNodeWithText("获取验证码").performClick()
        waitForText("请先阅读并同意相关协议")
        rule.onNodeWithText("确定").performClick()
        rule.onNodeWithText("我已阅读并同意", substring = true).performClick()
        // A link opens the agreement as the server has it.
        rule.onNodeWithText("《数据恢复协议》").performClick()
        waitForText("数据能否恢复取决于数据是否被覆盖")
        rule.onNodeWithText("我知道了").performClick()
        // Consent not yet stored (no welcome screen here): the login page asks for it once.
        rule.onNodeWithText("获取验证码").performClick()
        rule.onNodeWithText("同意并继续").performClick()
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitUntil(10_000) { server.lastSmsCode(phone) != null }
        rule.onNodeWithText("立即登录").performScrollTo().performClick()
        waitForText("验证码错误或已过期")
        rule.onNodeWithText("确定").performClick()
        assertNull(session)

        rule.onAllNodes(hasSetTextAction())[1].performTextInput(server.lastSmsCode(phone)!!)
        rule.onNodeWithText("立即登录").performScrollTo().performClick()
        rule.waitUntil(10_000) { session != null }
        assertEquals(phone, session!!.phone)
    }

    @Test
    fun weChatCodeArrivingThroughWXEntryActivityLogsIn() = runBlocking {
        // No WeChat app here: the screen says so instead of waiting for a callback.
        val context = TestBackend.context
        context.getSharedPreferences("login_agreement_prefs", 0).edit().putBoolean("accepted_required_agreements_v1", true).commit()
        showLogin()
        rule.onNodeWithText("我已阅读并同意", substring = true).performClick()
        rule.onNodeWithText("微信登录").performScrollTo().performClick()
        waitForText("请先安装微信后再使用微信登录")

        // The callback half of the flow, as WeChat delivers it to the app.
        val pending = WeChatAuthCallbackRegistry.prepare(WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true), "YOUR_WECHAT_APP_ID", "state-401")
        val resp = SendAuth.Resp().apply { errCode = 0; code = "wx-code-401"; state = "state-401" }
        val content = "weixin://sendresp"
        val intent = Intent(context, WXEntryActivity::class.java)
            .putExtras(Bundle().also(resp::toBundle))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", WeChatBuild.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WeChatChecksum.a(content, WeChatBuild.SDK_INT, "com.tencent.mm"))
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).create().get()
        assertTrue(activity.isFinishing)
        // Handed on synchronously by the activity; the code then goes to auth/wechat.
        val weChatSession = AuthRepository().loginByWeChat(context, pending.getCompleted()).getOrThrow()
        assertTrue(weChatSession.token.isNotBlank())
    }
}
