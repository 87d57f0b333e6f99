/*
 * Tests the profile tab's account tasks against the test backend: profile view, nickname and
 * avatar edits, phone change, account deletion, a guest membership purchase with phone binding,
 * and language switching. `auth` is Compose state owned by the test, so a session handed up by the
 * screen becomes the authorization of the same composed screen. `loggedOut` and `session` record
 * the callbacks for assertions. `waitFor` and `click` move the main-looper clock while waiting,
 * with a longer limit than the orders tests. `me` reads the account from the server, so results
 * are checked where they are stored, not only on screen.
 */
package cn.lormenia.datarecovery.ui.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The profile tab's jobs through ProfileScreen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    @get:Rule val rule = screenHostRule()
    private val server = TestBackend.server
    /**
     * Null means a guest. A signed-in account holds the bearer string the sign-in returned.
     */
    private var auth by mutableStateOf<String?>(null)
    private var loggedOut = false
    private var session: AuthSession? = null

    private fun show(phone: String?) {
        // A null phone leaves the screen as a guest; otherwise the account is signed in before
        // composing.
        auth = phone?.let(TestBackend::signIn)
        rule.setContent {
            JifengDataRecoveryTheme {
                // A new session replaces `auth`, so later screen requests and `me()` use the new
                // token.
                ProfileScreen(auth, null, phone, onLogout = { loggedOut = true }, onSessionUpdated = { session = it; auth = "Bearer ${it.token}" })
            }
        }
    }

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        // Each check moves the clock 300 ms. The 20 000 limit is real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        // Waits for the text first, then scrolls to it. `runCatching` skips the scroll on nodes
        // with no scrollable parent, where `performScrollTo` throws.
        rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Editable nodes in tree order on the current screen, so `field(0)` is the first input shown.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    /**
     * Needs a signed-in `auth`; `!!` throws for a guest.
     */
    private fun me() = runBlocking { AuthRepository().getCurrentUser(auth!!) }

    @Test
    fun showsTheUserReadsAnAgreementAndLogsOut() {
        show("13911110001")
        // For 13911110001 the expected nickname is the last four digits after the fixed prefix,
        // and the phone is shown masked as 139****0001.
        waitFor("用户0001")
        waitFor("139****0001")
        waitFor("开通后享受全站权益")
        click("关于我们")
        waitFor("专注手机数据恢复服务，工程师一对一处理。")
        // The system back action closes the agreement page so the profile's logout entry can be
        // reached.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        click("退出登录")
        click("确定")
        assertTrue(loggedOut)
    }

    @Test
    fun editsTheNicknameAndUploadsAnAvatar() {
        show("13911110002")
        click("用户0002")
        // Matches the node whose whole text is this single character. Clicking it starts the image
        // picker for a result, read on the next line.
        click("用")
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        val image = File(rule.activity.cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Robolectric delivers a file Uri as the picked image. The three bytes are not a real PNG,
        // yet the upload is expected to succeed.
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        rule.waitForIdle()
        // Waits until the upload indicator is gone before editing the name.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); rule.onAllNodesWithText("头像上传中").fetchSemanticsNodes().isEmpty() }
        field(0).performTextReplacement("新名字")
        click("保存")
        waitFor("退出登录")
        waitFor("新名字")
        val user = me().getOrThrow()
        assertEquals("新名字", user.nickname)
        // The server serves stored uploads under /uploads/, so the avatar must point there.
        assertTrue(user.avatar!!.contains("/uploads/"))
    }

    @Test
    fun changesThePhoneWithTheSmsCodeOnly() {
        show("13911110003")
        click("修改手机号")
        // The first step asks for the current number, the second for the new one.
        field(0).performTextInput("13911110003")
        click("下一步")
        field(0).performTextInput("13911119003")
        click("获取验证码")
        // The countdown text appears only after the code request succeeds.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); rule.onAllNodesWithText("秒后重新发送", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // A wrong code first, so the expected error dialog is seen before the right code is used.
        field(1).performTextInput("000000")
        click("确认修改")
        waitFor("验证码错误或已过期")
        click("确定")
        // The wrong code is replaced, not appended, with the one recorded for the new number.
        field(1).performTextReplacement(server.lastSmsCode("13911119003")!!)
        click("确认修改")
        waitFor("手机号修改成功，请重新登录")
        click("确定")
        assertTrue(loggedOut)
        // `me()` still sends the old token, and the server is expected to accept it and report the
        // new number.
        assertEquals("13911119003", me().getOrThrow().phone)
    }

    @Test
    fun destroysTheAccountWithAnSmsCode() {
        show("13911110004")
        click("注销账号")
        click("我已阅读并同意注销免责说明")
        click("获取验证码")
        // Sending is asynchronous, so this waits until the server has recorded a code for this
        // number.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); server.lastSmsCode("13911110004") != null }
        field(0).performTextInput(server.lastSmsCode("13911110004")!!)
        click("确认注销")
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); loggedOut }
        // Once the account is gone, the old token is rejected with 401.
        assertEquals(401, (me().exceptionOrNull() as ApiRequestException).statusCode)
    }

    @Test
    fun guestBuysAMembershipByQrThenBindsAPhone() {
        show(null)
        click("立即开通")
        click("普通会员")
        click("支付宝扫码")
        click("开通 ¥29.90")
        waitFor("完成支付")
        // 30 rounds of 300 ms move the clock 9 s, with short real sleeps for network threads, so
        // polling runs several times while the order is unpaid.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); Thread.sleep(10) }
        // The newest order on the server is the membership just started, still pending.
        assertEquals("pending", server.orders.values.last()["status"])
        rule.onNodeWithText("完成支付").assertExists()
        // Paying it on the server is what lets the screen move on to the binding offer.
        server.markPaid(server.orders.values.last()["id"] as String)
        click("绑定手机号")
        field(0).performTextInput("13911110005")
        click("获取验证码")
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); server.lastSmsCode("13911110005") != null }
        field(1).performTextInput(server.lastSmsCode("13911110005")!!)
        click("确认绑定")
        click("确定")
        // Binding hands up a session carrying the bound phone.
        assertEquals("13911110005", session!!.phone)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        waitFor("标准远程服务套餐")
        // Back on the profile, the paid level shows as VIP.
        waitFor("VIP")
    }

    @Test
    fun switchesToEnglishAndBackKeptAcrossStarts() {
        show(null)
        click("语言设置")
        click("English")
        waitFor("Language Settings")
        // Re-reading the stored language as an app start would shows that the choice was saved,
        // not only applied to the running screen.
        AppLanguageManager.initialize(rule.activity)
        assertEquals(AppLanguage.En, AppLanguageManager.language)
        click("中文")
        waitFor("语言设置")
        AppLanguageManager.initialize(rule.activity)
        assertEquals(AppLanguage.Zh, AppLanguageManager.language)
    }
}
