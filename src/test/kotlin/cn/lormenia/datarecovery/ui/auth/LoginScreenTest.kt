/*
 * Exercises LoginScreen end to end against the test server, in Chinese so the labels the test taps
 * match. The SMS path covers the agreement prompts, a login with the code field still empty, and
 * then a login with the code the server recorded. The WeChat path shows the missing-app message,
 * installs WeChat, and captures the auth request the SDK sends. It then feeds a reply back through
 * WXEntryActivity. Both paths end when onLoggedIn stores a session in the test's field.
 */
package cn.lormenia.datarecovery.ui.auth

import android.os.Bundle
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.ui.installWeChat
import cn.lormenia.datarecovery.ui.replyFromWeChat
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.sentToWeChat
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.waitForText
import cn.lormenia.datarecovery.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val rule = screenHostRule()
    private val server = TestBackend.server
    /**
     * Set by the onLoggedIn callback; null means no login has completed yet.
     */
    private var session: AuthSession? = null

    private fun showLogin() {
        // The Chinese label texts used below depend on this language.
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        rule.setContent { JifengDataRecoveryTheme { LoginScreen(onLoggedIn = { session = it }) } }
    }

    @Test
    fun smsLoginRefusesAnEmptyCodeThenTakesTheSentOne() {
        val phone = "13700000401"
        showLogin()
        // The first editable field is taken as the phone number; the second, at index 1, is the
        // code.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        // Before agreeing, the request is refused with a prompt to read and accept the agreements,
        // and 确定 dismisses it.
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitForText("请先阅读并同意相关协议")
        rule.onNodeWithText("确定").performClick()
        // Ticks the consent box through its label text.
        rule.onNodeWithText("我已阅读并同意", substring = true).performClick()
        // Consent not yet stored (no welcome screen here): the login page asks for it once.
        rule.onNodeWithText("获取验证码").performClick()
        rule.onNodeWithText("同意并继续").performClick()
        // This tap sends the code only after the consent dialog is accepted. The wait polls the
        // server until it has recorded a code for this phone.
        rule.onNodeWithText("获取验证码").performClick()
        rule.waitUntil(10_000) { server.lastSmsCode(phone) != null }
        // The code field is still empty here, so login must fail with the wrong-or-expired message
        // and leave session null.
        rule.onNodeWithText("立即登录").performScrollTo().performClick()
        rule.waitForText("验证码错误或已过期")
        rule.onNodeWithText("确定").performClick()
        assertNull(session)

        // The code is typed from the server's record, so the test never depends on its value.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(server.lastSmsCode(phone)!!)
        rule.onNodeWithText("立即登录").performScrollTo().performClick()
        rule.waitUntil(10_000) { session != null }
        assertEquals(phone, session!!.phone)
    }

    @Test
    fun weChatCodeArrivingThroughWXEntryActivityLogsIn() {
        // No WeChat app yet: the screen says so instead of waiting for a callback.
        TestBackend.context.getSharedPreferences("login_agreement_prefs", 0).edit().putBoolean("accepted_required_agreements_v1", true).commit()
        // Consent was written straight into preferences above, so this test skips the consent
        // dialog the SMS test goes through.
        showLogin()
        rule.onNodeWithText("我已阅读并同意", substring = true).performClick()
        rule.onNodeWithText("微信登录").performScrollTo().performClick()
        rule.waitForText("请先安装微信后再使用微信登录")
        rule.onNodeWithText("确定").performClick()

        // Once the package is installed, the same button reaches the SDK, which starts an activity
        // in the WeChat package instead of showing the message.
        installWeChat()
        rule.onNodeWithText("微信登录").performScrollTo().performClick()
        var sent: Bundle? = null
        // Drains the started activities until one targets WeChat, and keeps its extras for
        // building the reply.
        rule.waitUntil(10_000) { sentToWeChat()?.also { sent = it } != null }
        // WeChat answers with a code and the state the app's request carried.
        val resp = SendAuth.Resp().apply { code = "wx-code-401"; state = SendAuth.Req(sent).state }
        // Creating WXEntryActivity with the reply intent hands the response to the app. The
        // activity is expected to finish at once, and the login then completes against the server.
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, replyFromWeChat(WXEntryActivity::class.java, resp)).create().get()
        assertTrue(activity.isFinishing)
        rule.waitUntil(10_000) { session != null }
        assertTrue(session!!.token.isNotBlank())
    }
}
