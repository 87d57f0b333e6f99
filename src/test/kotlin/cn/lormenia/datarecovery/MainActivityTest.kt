/*
 * Robolectric tests that launch MainActivity against TestBackend under a zh-CN locale and drive it
 * through its Chinese texts. They cover the agreement and permission gates, tab navigation,
 * stored-session handling, the first-install popup, SMS login and a message-id intent extra. Gates
 * are skipped by writing their acceptance flags into SharedPreferences before launch. Every wait
 * goes through advanceUntil, which steps both the Compose clock and the main looper. The tests
 * share one server, so a test that stops it restarts it on the same port in finally.
 */
package cn.lormenia.datarecovery

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.core.session.SessionManager
import cn.lormenia.datarecovery.data.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = TestBackend.server
    private val context get() = TestBackend.context

    /**
     * The first-install popup is marked dismissed before every test so it cannot cover the screens
     * under test. The popup test clears that file again to bring it back.
     */
    @Before
    fun noPopupUnlessAsked() = prefs("first_install_popup_prefs", "firstInstallRecoveryPopup.dismissed.v1")

    /**
     * commit writes synchronously, so the flag is stored before the activity is launched.
     */
    private fun prefs(file: String, key: String) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit()
    }

    /**
     * Marks both the agreement and the permission notice as accepted, so a launch goes straight to
     * the home tab.
     */
    private fun passGates() {
        prefs("login_agreement_prefs", "accepted_required_agreements_v1")
        prefs("permission_notice_prefs", "permission_notice_accepted_v1")
    }

    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) =
        ActivityScenario.launch<MainActivity>(intent)

    /** Runs the main looper with its clock moving until [until] holds. */
    private fun advanceUntil(until: () -> Boolean) {
        // Runs up to 300 rounds of 200 ms virtual time, about 60 s of app time in total. A short
        // real sleep each round gives background work such as network calls a chance to progress.
        // On timeout, the whole semantics tree is put into the failure message.
        repeat(300) {
            rule.waitForIdle()
            if (until()) return
            Thread.sleep(20)
            rule.mainClock.advanceTimeBy(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        check(until()) { "timed out on:\n" + rule.onAllNodes(isRoot()).printToString(Int.MAX_VALUE) }
    }

    /**
     * isFinishing is read inside onActivity because the scenario only hands out the activity
     * instance there.
     */
    private fun finishing(scenario: ActivityScenario<MainActivity>): Boolean {
        var finishing = false
        scenario.onActivity { finishing = it.isFinishing }
        return finishing
    }

    /**
     * Matching is by substring, and fetchSemanticsNodes returns an empty list instead of throwing,
     * so this can be polled while waiting.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = advanceUntil { shows(text) }

    @Test
    fun firstStartPassesBothGatesThenEveryTabOpens() {
        launch()
        waitForText("欢迎使用极风数据")
        rule.onNodeWithText("同意并继续").performClick()
        waitForText("协议提示")
        // Two nodes carry this text at this point, and onLast picks the later one.
        rule.onAllNodesWithText("同意并继续").onLast().performClick()
        waitForText("权限使用说明")
        rule.onNodeWithText("同意并继续").performClick()
        waitForText("聊天记录恢复")
        rule.onNodeWithText("订单").performClick()
        waitForText("全部")
        rule.onNodeWithContentDescription("客服").performClick()
        waitForText("恢复说明")
        rule.onNodeWithText("帮助").performClick()
        waitForText("猜你想问")
        rule.onNodeWithText("首页").performClick()
        waitForText("聊天记录恢复")
    }

    @Test
    fun refusingEitherGateExits() {
        var scenario = launch()
        waitForText("欢迎使用极风数据")
        rule.onNodeWithText("同意并继续").performClick()
        waitForText("不同意并退出")
        rule.onNodeWithText("不同意并退出").performClick()
        // Refusing must finish the activity. The second launch marks the agreement accepted, so it
        // starts at the permission notice.
        advanceUntil { finishing(scenario) }

        prefs("login_agreement_prefs", "accepted_required_agreements_v1")
        scenario = launch()
        waitForText("权限使用说明")
        rule.onNodeWithText("不同意并退出").performClick()
        advanceUntil { finishing(scenario) }
    }

    @Test
    fun storedTokenIsKeptOnANetworkErrorAndClearedOn401() {
        passGates()
        val sessions = SessionManager(context)
        sessions.save(AuthSession(token = "stale", userId = "u-stale", phone = "13600000001"))
        // With the server stopped, the session check fails with a network error, and the stored
        // token must survive that. After a restart on the same port the stale token is rejected,
        // and both the header and the user id must end up cleared.
        val port = server.port
        server.stop()
        try {
            launch()
            // The tab bar shows once the session check has failed.
            waitForText("首页")
            assertEquals("Bearer stale", SessionManager(context).authorizationHeader())
        } finally {
            server.start(port)
        }
        launch()
        waitForText("聊天记录恢复")
        advanceUntil { SessionManager(context).authorizationHeader() == null }
        assertNull(SessionManager(context).getUserId())
    }

    @Test
    fun firstInstallPopupFromConfigOpensTheMembershipPlans() {
        passGates()
        context.getSharedPreferences("first_install_popup_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        launch()
        waitForText("聊天记录恢复")
        // The popup comes from config and is found by its content description, so the test waits
        // for that node before clicking it.
        advanceUntil { rule.onAllNodesWithContentDescription("立即恢复").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("立即恢复").performClick()
        waitForText("普通会员")
    }

    @Test
    fun profileTabAsksAGuestToLogInThenShowsTheProfile() {
        passGates()
        launch()
        waitForText("聊天记录恢复")
        rule.onNodeWithText("我的").performClick()
        waitForText("获取验证码")
        val phone = "13600000002"
        // The first text field takes the phone number and the second the code. The code is read
        // from what the server recorded for that phone.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        rule.onNodeWithText("我已阅读并同意", substring = true).performClick()
        rule.onNodeWithText("获取验证码").performClick()
        advanceUntil { server.lastSmsCode(phone) != null }
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(server.lastSmsCode(phone)!!)
        rule.onNodeWithText("立即登录").performScrollTo().performClick()
        // The masked number only appears once the profile shows a logged-in user.
        waitForText("136****0002")
        assertTrue(SessionManager(context).hasToken())
    }

    @Test
    fun aMessageIdInTheIntentOpensTheMessageCenter() {
        passGates()
        // The extra alone must open the message center, with no clicks.
        launch(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_MESSAGE_ID, "m-1"))
        waitForText("消息通知")
    }
}
