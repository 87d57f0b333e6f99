/*
 * Tests `RecoveryOrderScreen` placing and paying a recovery order against the test backend: a
 * guest paying by QR code and then binding a phone, and a WeChat app payment whose reply comes
 * back through `WXPayEntryActivity`. `advance` runs the main looper in small clock steps with
 * short real sleeps, so network replies and the screen's 3 s polls go through. `advanceUntil`
 * turns a condition that never becomes true into a failure. Orders are looked up on the server to
 * check what the screen sent.
 */
package cn.lormenia.datarecovery.ui.recovery

import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.data.home.HomeRepository
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.ui.installWeChat
import cn.lormenia.datarecovery.ui.replyFromWeChat
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.sentToWeChat
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecoveryOrderTest {
    @get:Rule
    val rule = screenHostRule()

    private val server = TestBackend.server
    /**
     * Taken from the home content once per test instance, so each test orders the first restore
     * project offered.
     */
    private val project: HomeContentProjectDto =
        runBlocking { HomeRepository().loadHomeContent().getOrThrow().restoreProjects.first() }

    /** Runs the main looper, moving its clock on, so network replies and the 3 s polling waits go through. */
    private fun advance(seconds: Int, until: () -> Boolean = { false }): Boolean {
        // Four rounds per second, each of 250 ms of clock. For example, `advance(10)` is 40 rounds
        // and 10 s of clock. The condition is checked before each step and once more at the end.
        repeat(seconds * 4) {
            if (until()) return true
            // A short real sleep gives network threads time to post their replies before the clock
            // moves.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        return until()
    }

    /**
     * 30 s of clock. If the condition never holds, `check` throws `IllegalStateException` with
     * "timed out".
     */
    private fun advanceUntil(until: () -> Boolean) = check(advance(30, until)) { "timed out" }

    /**
     * Relies on the server's orders keeping creation order, so the last key is the newest order.
     */
    private fun lastOrderId() = server.orders.keys.last()

    @Test
    fun guestPaysByQRCodeThenBindsAPhoneAndIsLoggedIn() {
        val viewModel = RecoveryOrderViewModel()
        var session: AuthSession? = null
        rule.setContent {
            JifengDataRecoveryTheme {
                RecoveryOrderScreen(project, null, null, {}, {}, { session = it }, viewModel = viewModel)
            }
        }
        // Waits until the payment methods have loaded before choosing one.
        advanceUntil { rule.onAllNodesWithText("微信扫码").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("微信扫码").performScrollTo().performClick()
        rule.onNodeWithText("确认订单", substring = true).performClick()
        advanceUntil { rule.onAllNodesWithText("扫码支付").fetchSemanticsNodes().isNotEmpty() }
        // Lists orders by the guest id in the QR payment's credential. `single()` also asserts
        // that exactly one order was created.
        val order = runBlocking { OrderRepository().loadOrders(null, viewModel.uiState.value.qrPayment!!.credential!!.guestId) }
            .getOrThrow().single()
        // The order is expected to carry the device's used storage as reported by
        // `AndroidDeviceInfo`.
        val storageUsed = AndroidDeviceInfo.current(rule.activity).storageUsed
        assertEquals(listOf("photo", "photo-standard", storageUsed), listOf(order.recoveryProjectId, order.recoveryPlanId, order.usedAlready))

        // Polling finds the order unpaid: the QR panel stays and no binding is offered.
        advance(10)
        rule.onNodeWithText("扫码支付").assertExists()
        // No binding is offered while the order is unpaid.
        assertNull(viewModel.uiState.value.phoneBinding)
        server.markPaid(order.id!!)
        // Paying on the server makes the next poll replace the QR panel with the binding offer.
        advanceUntil { rule.onAllNodesWithText("去绑定").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("扫码支付").assertDoesNotExist()
        rule.onNodeWithText("去绑定").performClick()

        val phone = "13900001111"
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(phone)
        rule.onNodeWithText("获取验证码").performClick()
        advanceUntil { server.lastSmsCode(phone) != null }
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(server.lastSmsCode(phone)!!)
        rule.onNodeWithText("确认绑定").performClick()
        // Querying the nodes lets the screen compose, which hands the session on.
        advanceUntil { rule.onAllNodesWithText("手机号绑定成功，请联系客服开始恢复").fetchSemanticsNodes().isNotEmpty() && session != null }
        // The handed-up token must belong to an account that now has the bound phone.
        val user = runBlocking { AuthRepository().getCurrentUser("Bearer ${session!!.token}") }.getOrThrow()
        assertEquals(phone, user.phone)
    }

    @Test
    fun weChatResponseThroughPayEntryActivityReachesTheStatusSync() {
        // With WeChat present, the screen offers the in-app WeChat payment chosen below.
        installWeChat()
        rule.setContent { JifengDataRecoveryTheme { RecoveryOrderScreen(project, null, null, {}, {}, {}) } }
        advanceUntil { rule.onAllNodesWithText("微信支付").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("微信支付").performScrollTo().performClick()
        rule.onNodeWithText("确认订单", substring = true).performClick()
        // The app's launcher sends the server's prepay order to WeChat, then waits for its reply.
        var sent: Bundle? = null
        // Keeps the first bundle sent to WeChat for the prepay check.
        advanceUntil { sentToWeChat()?.also { sent = it } != null }
        // The prepay id the screen sent must end with the id of the order just created.
        assertTrue(PayReq().apply { fromBundle(sent) }.prepayId.endsWith(lastOrderId()))
        // Six seconds of polling with no reply and an unpaid order must not show success.
        advance(6)
        rule.onNodeWithText("支付成功").assertDoesNotExist()

        // Creating `WXPayEntryActivity` with WeChat's reply intent is what passes the `PayResp` on
        // to the screen's status sync.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, replyFromWeChat(WXPayEntryActivity::class.java, PayResp())).create()
        // The order is paid on the server, so the sync that the reply triggers finds it paid.
        server.markPaid(lastOrderId())
        advanceUntil { rule.onAllNodesWithText("支付成功").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("支付已完成，建议绑定手机号，方便工程师联系您处理订单。").assertExists()
    }
}
