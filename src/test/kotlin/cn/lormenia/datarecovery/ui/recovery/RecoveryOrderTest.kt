package cn.lormenia.datarecovery.ui.recovery

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.payment.WeChatPaymentCallbackRegistry
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.data.home.HomeRepository
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.ui.orders.OrderPhoneBindingMode
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.b as WeChatChecksum
import com.tencent.mm.opensdk.constants.Build as WeChatBuild
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    private val project: HomeContentProjectDto =
        runBlocking { HomeRepository().loadHomeContent().getOrThrow().restoreProjects.first() }

    /** Runs the main looper, moving its clock on, so network replies and the 3 s polling waits go through. */
    private fun advance(seconds: Int, until: () -> Boolean = { false }): Boolean {
        repeat(seconds * 4) {
            if (until()) return true
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        return until()
    }

    private fun advanceUntil(until: () -> Boolean) = check(advance(30, until)) { "timed out" }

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
        advanceUntil { rule.onAllNodesWithText("微信扫码").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("微信扫码").performScrollTo().performClick()
        rule.onNodeWithText("确认订单", substring = true).performClick()
        advanceUntil { rule.onAllNodesWithText("扫码支付").fetchSemanticsNodes().isNotEmpty() }
        val order = runBlocking { OrderRepository().loadOrders(null, viewModel.uiState.value.qrPayment!!.credential!!.guestId) }
            .getOrThrow().single()
        val storageUsed = AndroidDeviceInfo.current(rule.activity).storageUsed
        assertEquals(listOf("photo", "photo-standard", storageUsed), listOf(order.recoveryProjectId, order.recoveryPlanId, order.usedAlready))

        // Polling finds the order unpaid: the QR panel stays and no binding is offered.
        advance(10)
        rule.onNodeWithText("扫码支付").assertExists()
        assertNull(viewModel.uiState.value.phoneBinding)
        server.markPaid(order.id!!)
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
        val user = runBlocking { AuthRepository().getCurrentUser("Bearer ${session!!.token}") }.getOrThrow()
        assertEquals(phone, user.phone)
    }

    @Test
    fun weChatResponseThroughPayEntryActivityReachesTheStatusSync() {
        val viewModel = RecoveryOrderViewModel()
        viewModel.loadPaymentActions()
        viewModel.loadMemberBenefit(null)
        advanceUntil { !viewModel.uiState.value.isPaymentLoading }
        viewModel.selectPaymentAction(PaymentAction.WeChatApp)
        var launched = false
        val context = rule.activity
        viewModel.createOrder(
            null, "guest-wechat", project, project.availablePlans.first(), AndroidDeviceInfo.current(context), null,
            launchAlipayPayment = { error("not chosen") },
            // As WeChatPaymentLauncher, less the app-installed check and sendReq: there is no WeChat app here.
            launchWeChatPayment = { response ->
                val api = WXAPIFactory.createWXAPI(context, response.appId, true)
                WeChatPaymentCallbackRegistry.prepare(api, response.appId!!).also { launched = true }.await()
            },
        )
        advanceUntil { launched }
        advance(6)
        assertNull(viewModel.uiState.value.phoneBinding)

        // The reply the WeChat app sends back to WXPayEntryActivity.
        val content = "weixin://sendresp"
        val intent = Intent(context, WXPayEntryActivity::class.java)
            .putExtras(Bundle().also(PayResp().apply { errCode = 0 }::toBundle))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", WeChatBuild.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WeChatChecksum.a(content, WeChatBuild.SDK_INT, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).create()
        server.markPaid(lastOrderId())
        advanceUntil { viewModel.uiState.value.phoneBinding != null }
        assertEquals(OrderPhoneBindingMode.GuestOrder, viewModel.uiState.value.phoneBinding!!.mode)
    }
}
