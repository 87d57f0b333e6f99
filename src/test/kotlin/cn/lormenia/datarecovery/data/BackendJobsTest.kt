package cn.lormenia.datarecovery.data

import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.data.agreement.AgreementRepository
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.complaint.ComplaintRepository
import cn.lormenia.datarecovery.data.complaint.ComplaintRequest
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.customer.CustomerServiceRepository
import cn.lormenia.datarecovery.data.feedback.FeedbackRepository
import cn.lormenia.datarecovery.data.feedback.FeedbackRequest
import cn.lormenia.datarecovery.data.help.HelpRepository
import cn.lormenia.datarecovery.data.home.HomeRepository
import cn.lormenia.datarecovery.data.membership.MembershipRepository
import cn.lormenia.datarecovery.data.message.MessageRepository
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.data.order.accessCredential
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.data.payment.PaymentRepository
import cn.lormenia.datarecovery.data.upload.UploadRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** The data jobs through the app's own repositories, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {
    private val server = TestBackend.server
    private val orders = OrderRepository()
    private val payments = PaymentRepository()

    private fun Result<*>.apiError() = exceptionOrNull() as ApiRequestException

    @Test
    fun smsLoginGivesASessionTheBackendKnows() = runBlocking {
        val auth = AuthRepository()
        assertNull("the code travels by SMS only", auth.sendSmsCode("13900000001").getOrThrow())
        val session = auth.loginBySms(TestBackend.context, "13900000001", server.lastSmsCode("13900000001")!!).getOrThrow()
        val me = auth.getCurrentUser("Bearer ${session.token}").getOrThrow()
        assertEquals(session.userId, me.id)
        assertEquals("13900000001", me.phone)
        assertEquals("新昵称", auth.updateProfile("Bearer ${session.token}", " 新昵称 ", null).getOrThrow().nickname)
    }

    @Test
    fun errorsTheUiMapsArriveAsApiRequestExceptions() = runBlocking {
        val auth = AuthRepository()
        assertEquals(401, auth.getCurrentUser("Bearer expired").apiError().statusCode)
        auth.sendSmsCode("13900000002").getOrThrow()
        val wrongCode = auth.loginBySms(TestBackend.context, "13900000002", "000000").apiError()
        assertEquals(400, wrongCode.statusCode)
        assertEquals("验证码错误或已过期", wrongCode.message)
        val token = TestBackend.signIn("13900000003")
        val order = orders.createOrder(token, CreateOrderRequest(projectId = "photo", planId = "photo-standard")).getOrThrow()
        val refused = orders.deleteOrder(token, order.id!!).apiError()
        assertEquals(409, refused.statusCode)
        assertEquals("仅已取消订单可以删除", refused.message)
    }

    @Test
    fun homeAndPageContentComeFromTheSeed() = runBlocking {
        val home = HomeRepository().loadHomeContent().getOrThrow()
        assertEquals(listOf("照片恢复", "聊天记录恢复"), home.restoreProjects.map { it.displayName })
        assertEquals("通讯录恢复", home.selfServiceProjects.single().displayName)
        assertEquals("hero", home.pageContent.visibleModules.first().id)
        assertEquals(1, HomeRepository().loadMembershipContentProjects().getOrThrow().size)
        assertEquals(listOf("premium", "standard"), MembershipRepository().loadPlans().getOrThrow().map { it.planType })
        assertTrue(SystemConfigRepository().loadSystemConfig().getOrThrow().firstInstallPopupEnabled)
        assertEquals("服务说明页", CustomerServiceRepository().loadServicePageContent().getOrThrow().title)
        assertEquals(2, HelpRepository().loadHelpCenter().getOrThrow().recommendedArticles.size)
        assertEquals("隐私协议", AgreementRepository().loadAgreement("privacy_policy", forceRefresh = true).getOrThrow().title)
    }

    @Test
    fun guestOrderStaysUnpaidUntilMarkedThenBindsAPhoneAndSignsIn() = runBlocking {
        val guestId = "android-guest-1"
        val order = orders.createOrder(null, CreateOrderRequest(guestId = guestId, projectId = "chat", planId = "chat-standard")).getOrThrow()
        val id = order.id!!
        val credential = order.accessCredential!!
        assertEquals(listOf(id), orders.loadOrders(null, guestId).getOrThrow().map { it.id })
        assertEquals(PaymentAction.entries.sortedBy { it.methodKey }, payments.loadAvailableActions("recovery").getOrThrow().sortedBy { it.methodKey })
        payments.createWeChatAppOrder(null, id, credential).getOrThrow()
        assertTrue(payments.createAlipayAppOrder(null, id, credential).getOrThrow().isNotBlank())
        assertTrue(payments.createQRCodeOrder(null, id, PaymentAction.WeChatNative, credential).getOrThrow().isNotBlank())
        assertEquals(false, payments.getPaymentStatus(null, id, credential).getOrThrow().paid)
        assertEquals(false, payments.syncPaymentStatus(null, id, "wechat_native", credential).getOrThrow().paid)
        server.markPaid(id)
        assertEquals(true, payments.syncPaymentStatus(null, id, "wechat_native", credential).getOrThrow().paid)

        val phone = "13900000004"
        AuthRepository().sendSmsCode(phone).getOrThrow()
        val bound = orders.bindContactPhone(null, id, phone, server.lastSmsCode(phone)!!, credential, autoLogin = true).getOrThrow()
        assertEquals(phone, bound.order?.contactPhone)
        val token = "Bearer " + bound.auth!!.token
        assertEquals(listOf(id), orders.loadOrders(token).getOrThrow().map { it.id })
        assertEquals(0, orders.claimGuestOrders(token, guestId).getOrThrow().claimedCount)
    }

    @Test
    fun signedInUserCreatesListsCancelsAndDeletesOrders() = runBlocking {
        val token = TestBackend.signIn("13900000005")
        val recovery = orders.createOrder(token, CreateOrderRequest(projectId = "photo", planId = "photo-premium")).getOrThrow()
        val membership = orders.createOrder(token, CreateOrderRequest(planType = "standard")).getOrThrow()
        assertEquals(99.0, recovery.displayPrice, 0.0)
        assertEquals(listOf(membership.id, recovery.id), orders.loadOrders(token).getOrThrow().map { it.id })
        assertEquals("cancelled", orders.cancelOrder(token, recovery.id!!).getOrThrow().status)
        orders.deleteOrder(token, recovery.id!!).getOrThrow()
        assertEquals(404, orders.loadOrderDetail(token, recovery.id!!).apiError().statusCode)
        assertEquals(listOf(membership.id), orders.loadOrders(token).getOrThrow().map { it.id })
        server.markPaid(membership.id!!)
        assertEquals("standard", AuthRepository().getCurrentUser(token).getOrThrow().membership?.level)
    }

    @Test
    fun messagesUploadsComplaintsAndFeedback() = runBlocking {
        val token = TestBackend.signIn("13900000006")
        val messages = MessageRepository()
        val welcome = messages.loadMessages(token).getOrThrow().single()
        assertTrue(welcome.isUnread)
        messages.markRead(token, welcome.receiptId!!).getOrThrow()
        assertFalse(messages.loadMessages(token).getOrThrow().single().isUnread)

        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0, 1, 2)
        val url = UploadRepository().uploadImage(token, png, "complaint_refund_1_0.png", "image/png").getOrThrow().url!!
        assertArrayEquals(png, URL(url).readBytes())

        val order = orders.createOrder(token, CreateOrderRequest(projectId = "photo", planId = "photo-standard")).getOrThrow()
        server.markPaid(order.id!!)
        val complaints = ComplaintRepository()
        val refund = complaints.createComplaint(token, ComplaintRequest("refund", order.id!!, "没有恢复出来", "没有恢复出来", images = listOf(url))).getOrThrow()
        assertEquals(listOf(url), refund.imageUrls)
        val feedback = FeedbackRepository().submitFeedback(token, FeedbackRequest(type = "suggestion", content = "希望支持更多机型", images = listOf(url))).getOrThrow()
        assertEquals("pending", feedback.status)
        assertEquals(listOf(refund.id), complaints.listAfterSaleServices(token).getOrThrow().map { it.id })
        assertTrue(orders.loadOrderDetail(token, order.id!!).getOrThrow().hasAfterSaleState)
    }
}
