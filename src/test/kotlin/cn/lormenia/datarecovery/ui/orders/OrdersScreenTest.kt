/*
 * Tests the orders tab by creating orders directly on the test backend, composing `OrdersScreen`,
 * and driving it by its visible texts. The local `waitFor` moves Robolectric's main-looper clock
 * forward while it checks, so network replies and the screen's timed polling make progress. Tests
 * that need a failure or a delay wrap the real Retrofit API in an object that delegates to it and
 * overrides one call. `session` keeps whatever the screen hands up through `onSessionUpdated`, so
 * binding results can be asserted.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.config.SystemConfigApi
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderApi
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.getAccessCredential
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The orders tab through OrdersScreen and its view model, against the backend stand-in, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class OrdersScreenTest {
    @get:Rule
    val rule = screenHostRule()
    private val server = TestBackend.server
    /**
     * The last session the screen handed up. It stays null until a phone binding signs the guest
     * in.
     */
    private var session: AuthSession? = null

    /**
     * Without `auth`, the order is tied to the device's current guest id. A screen shown without
     * authorization therefore lists it as the same guest's order. With `auth`, the guest id is
     * null and the bearer account owns the order.
     */
    private fun order(auth: String? = null): OrderItemDto = runBlocking {
        val guestId = if (auth == null) GuestIdentity.current(TestBackend.context) else null
        OrderRepository().createOrder(auth, CreateOrderRequest(guestId = guestId, projectId = "photo", planId = "photo-standard")).getOrThrow()
    }

    /**
     * A fresh view model is made per call unless a test passes one built with a wrapped
     * repository.
     */
    private fun show(auth: String? = null, phone: String? = null, vm: OrdersViewModel = OrdersViewModel()) = rule.setContent {
        JifengDataRecoveryTheme { OrdersScreen(auth, null, phone, onSessionUpdated = { session = it }, viewModel = vm) }
    }

    /** Lets the main looper's clock run on (polling waits 3 s between checks) until [text] shows. */
    private fun waitFor(text: String, present: Boolean = true) = rule.waitUntil(10_000) {
        // Each check first moves the clock 300 ms. The 10 000 limit is the real-time budget of
        // `waitUntil`, not clock time. Substring matching lets an order number count when it sits
        // inside a longer label, and `present = false` waits for the text to disappear instead.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun guestSeesOwnOrdersPerTab() {
        val pending = order()
        // A guest has no authorization, so the cancel goes through with the access credential
        // taken from the order itself.
        val cancelled = order().also { runBlocking { OrderRepository().cancelOrder(null, it.id!!, it.getAccessCredential()) } }
        show()
        waitFor(pending.orderNo!!)
        waitFor(cancelled.orderNo!!)
        // This label can match more than one node, and the first match is taken as the tab.
        rule.onAllNodesWithText("待付款").onFirst().performClick()
        // Under the pending tab the cancelled order must disappear while the pending one stays.
        waitFor(cancelled.orderNo!!, present = false)
        rule.onNodeWithText(pending.orderNo!!, substring = true).assertExists()
        // The cancelled order is expected under the after-sales tab, and the pending one no longer
        // is.
        click("售后")
        waitFor(pending.orderNo!!, present = false)
        rule.onNodeWithText(cancelled.orderNo!!, substring = true).assertExists()
    }

    @Test
    fun signedInUserSeesPaidOrderUnderCompletedAndOpensItsDetail() {
        val auth = TestBackend.signIn("13722220001")
        val paid = order(auth).also { server.markPaid(it.id!!) }
        show(auth, "13722220001")
        // The only order is paid, so the pending tab must show its empty-list text.
        rule.onAllNodesWithText("待付款").onFirst().performClick()
        waitFor("暂无订单")
        rule.onAllNodesWithText("已完成").onFirst().performClick()
        waitFor(paid.orderNo!!)
        click("查看详情")
        waitFor("订单详情")
        waitFor("支付时间")
        rule.onNodeWithText("照片恢复").assertExists()
        rule.onNodeWithContentDescription("返回").performClick()
        waitFor("订单详情", present = false)
    }

    @Test
    fun paysPendingOrderByQrCodeAndShowsSuccessOnceMarkedPaid() {
        val auth = TestBackend.signIn("13722220002")
        val pending = order(auth)
        show(auth, "13722220002")
        waitFor(pending.orderNo!!)
        click("立即支付")
        waitFor("微信扫码")
        // A recovery order is offered the methods of its kind, the Alipay app among them.
        rule.onNodeWithText("跳转支付宝完成支付").assertExists()
        click("微信扫码")
        waitFor("扫码支付")
        // Unpaid: a few polls later the QR panel is still up and no success is shown.
        repeat(3) { ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); rule.waitForIdle() }
        rule.onNodeWithText("扫码支付").assertExists()
        rule.onAllNodesWithText("支付成功！").fetchSemanticsNodes().let { assertEquals(0, it.size) }
        // Only this server-side change makes the next poll report success.
        server.markPaid(pending.id!!)
        waitFor("支付成功！")
        // Leaving the success view returns to the list, where the same order now carries the paid
        // status.
        click("查看订单")
        waitFor("支付成功！", present = false)
        waitFor("已付款")
    }

    @Test
    fun guestBindsContactPhoneAfterPayingAndIsSignedIn() {
        val pending = order()
        // As in the app, the session handed up becomes the screen's authorization.
        var auth by mutableStateOf<String?>(null)
        rule.setContent {
            JifengDataRecoveryTheme {
                // The token is prefixed with "Bearer " as other requests expect. Assigning the
                // state recomposes the same screen under the new account.
                OrdersScreen(auth, null, null, onSessionUpdated = { session = it; auth = "Bearer " + it.token })
            }
        }
        waitFor(pending.orderNo!!)
        click("立即支付")
        waitFor("支付宝扫码")
        click("支付宝扫码")
        waitFor("扫码支付")
        server.markPaid(pending.id!!)
        // Paying as a guest leads to the offer to bind a contact phone.
        waitFor("去绑定")
        click("去绑定")
        rule.onNodeWithText("请填写手机号").performTextInput("13722220003")
        click("获取验证码")
        waitFor("验证码已发送")
        // The code is read from what the server recorded for this number. `!!` fails the test if
        // no code was sent.
        rule.onNodeWithText("请输入验证码").performTextInput(server.lastSmsCode("13722220003")!!)
        click("确认绑定")
        waitFor("支付成功！")
        // One more second of clock, then the success view must still be there: switching the
        // authorization from null to the new token does not dismiss it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        rule.onNodeWithText("支付成功！").assertExists()
        assertEquals("13722220003", session?.phone)
        // The binding must also have stored the phone on the order itself.
        assertEquals("13722220003", server.orders.getValue(pending.id!!)["contactPhone"])
    }

    @Test
    fun cancelsPendingOrderThenDeletesItAfterConfirming() {
        val pending = order()
        show()
        waitFor(pending.orderNo!!)
        click("取消订单")
        waitFor("订单已取消")
        click("我知道了")
        waitFor("已取消")
        // This `onNodeWithText` needs exactly one match, so before the dialog only the order's own
        // delete button has this text.
        click("删除")
        waitFor("确认删除订单？")
        // With the dialog open there are two matches, and the dialog's confirm button is the later
        // one.
        rule.onAllNodesWithText("删除").onLast().performClick()
        waitFor("订单已删除")
        rule.onNodeWithText(pending.orderNo!!, substring = true).assertDoesNotExist()
        // The deletion must reach the server, not only the list.
        assertFalse(server.orders.containsKey(pending.id!!))
    }

    @Test
    fun usageGuideFallsBackWhenConfigFailsAndComesFromConfigOtherwise() {
        val auth = TestBackend.signIn("13722220004")
        // A paid order is what offers the usage guide and the after-sales actions clicked below.
        order(auth).also { server.markPaid(it.id!!) }
        val real = ApiClient.retrofit.create(SystemConfigApi::class.java)
        // `failures-- > 0` compares first and decrements after: the first call sees 1 and throws,
        // every later call sees 0 or less and goes to the real API.
        var failures = 1
        val config = object : SystemConfigApi {
            override suspend fun getSystemConfig() = if (failures-- > 0) throw IOException("offline") else real.getSystemConfig()
        }
        show(auth, "13722220004", OrdersViewModel(systemConfigRepository = SystemConfigRepository(config)))
        // The guide opens first on the failed fetch, so the expected text is the app's fallback.
        waitFor("如何使用")
        click("如何使用")
        waitFor("访问官方网站")
        click("知道了")
        // Opened again, the guide is expected to show the configured text, so the config is
        // fetched anew after a failure.
        click("如何使用")
        waitFor("下单后如何使用")
        click("知道了")
        click("申请售后")
        waitFor("售后申请")
    }

    @Test
    fun failedLoadShowsErrorThenReloads() {
        val pending = order()
        val real = ApiClient.retrofit.create(OrderApi::class.java)
        var failures = 1
        // Delegating with `by real` keeps every other call real. Only the first `getOrders` fails,
        // with an `IOException`, which the screen shows as a network error.
        val api = object : OrderApi by real {
            override suspend fun getOrders(authorization: String?, page: Int, pageSize: Int, guestId: String?) =
                if (failures-- > 0) throw IOException("failed to connect") else real.getOrders(authorization, page, pageSize, guestId)
        }
        // No auth, so the list is the guest's, and `pending` is in it once the reload succeeds.
        show(vm = OrdersViewModel(repository = OrderRepository(api)))
        waitFor("网络连接失败，请检查网络")
        click("重新加载")
        waitFor(pending.orderNo!!)
    }

    @Test
    fun ordersOfThePreviousAccountArrivingLateAreNotShown() {
        val first = TestBackend.signIn("13722220005")
        val firstOrder = order(first)
        val second = TestBackend.signIn("13722220006")
        val secondOrder = order(second)
        val real = ApiClient.retrofit.create(OrderApi::class.java)
        val firstAnswer = CompletableDeferred<Unit>()
        // The first account's reply is fetched but held until `firstAnswer` completes. It can
        // therefore arrive after the second account's list. The match relies on the screen passing
        // the authorization string unchanged.
        val api = object : OrderApi by real {
            override suspend fun getOrders(authorization: String?, page: Int, pageSize: Int, guestId: String?) =
                real.getOrders(authorization, page, pageSize, guestId).also { if (authorization == first) firstAnswer.await() }
        }
        val vm = OrdersViewModel(OrderRepository(api))
        var auth by mutableStateOf(first)
        rule.setContent { JifengDataRecoveryTheme { OrdersScreen(auth, null, null, viewModel = vm) } }
        // Lets the first account's load start, and block, before the account changes.
        rule.waitForIdle()
        // Switching the state recomposes the screen under the second account while the first
        // request is still pending.
        auth = second
        waitFor(secondOrder.orderNo!!)
        // Releases the old reply only now, after the second list is on screen.
        firstAnswer.complete(Unit)
        // Three clock steps give the late reply time to land. It must not replace the second
        // account's list.
        repeat(3) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); rule.waitForIdle() }
        rule.onNodeWithText(firstOrder.orderNo!!, substring = true).assertDoesNotExist()
        rule.onNodeWithText(secondOrder.orderNo!!, substring = true).assertExists()
    }
}
