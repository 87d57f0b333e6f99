/*
 * Tests the complaint and refund screens against the test server, with a signed-in user who owns a
 * paid order. The first test fills in a refund request on ComplaintRefundScreen and uploads a
 * picked image through the view model. It then submits and uses the back action to switch to
 * ComplaintListScreen, where it checks the saved record's order and image URLs. The second test
 * stores a complaint whose image is a server-relative upload path. It intercepts Coil's requests
 * to check that the thumbnail and the preview load the same absolute URL built from the server
 * address.
 */
package cn.lormenia.datarecovery.ui.complaint

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.complaint.ComplaintRepository
import cn.lormenia.datarecovery.data.complaint.ComplaintRequest
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.waitFor
import cn.lormenia.datarecovery.ui.waitForText
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class ComplaintRefundScreenTest {
    @get:Rule
    val rule = screenHostRule()
    private val server = TestBackend.server

    @Test
    fun refundRequestWithAnImageThenItsRecord() {
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        val auth = TestBackend.signIn("13700000803")
        val order = runBlocking { OrderRepository().createOrder(auth, CreateOrderRequest(projectId = "photo", planId = "photo-standard")).getOrThrow() }
        // The order is marked paid on the server before the screen loads its orders.
        server.markPaid(order.id!!)
        val uri = Uri.parse("content://picker.test/proof")
        // The content resolver serves two bytes for this uri, so uploadImages has data to read
        // without a real picker.
        shadowOf(TestBackend.context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(7, 7)))
        val viewModel = ComplaintRefundViewModel()
        // Compose state: flipping it through onBack recomposes the content into the records list.
        var showRecords by mutableStateOf(false)
        rule.setContent {
            if (showRecords) ComplaintListScreen(auth, onBack = {})
            else ComplaintRefundScreen(auth, onBack = { showRecords = true }, viewModel = viewModel)
        }

        // Taps the refund option, then opens the related-order picker and waits for this order's
        // number to appear.
        rule.onNodeWithText("我要退款").performClick()
        rule.onNodeWithText("请选择关联订单").performClick()
        rule.waitForText(order.orderNo!!)
        rule.onNodeWithText(order.orderNo!!, substring = true).performClick()
        // The upload goes straight through the view model, skipping the system image picker.
        // runOnIdle runs it on the UI thread once Compose is idle.
        rule.runOnIdle { viewModel.uploadImages(TestBackend.context, auth, listOf(uri)) }
        rule.waitFor { viewModel.uiState.value.uploadedImages.size == 1 }
        // These are the remote URLs the server returned; the stored record must carry exactly
        // these.
        val uploaded = viewModel.uiState.value.uploadedImages.map { it.remoteUrl }
        // The second editable field takes the description.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("恢复结果不完整")
        rule.onNodeWithText("提交退款申请").performScrollTo().performClick()
        rule.waitForText("退款申请已提交，我们会尽快处理！")
        rule.onNodeWithText("确定").performClick()

        // The back button fires onBack, which swaps in ComplaintListScreen.
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForText("恢复结果不完整")
        rule.onNodeWithText("退款申请", substring = true).assertExists()
        // The request names the order and carries the uploaded image's address.
        val record = runBlocking { ComplaintRepository().listAfterSaleServices(auth).getOrThrow() }.single()
        assertEquals(order.id, record.orderId)
        assertEquals(uploaded, record.imageUrls)
    }

    @Test
    fun recordImageStoredAsAnUploadPathPreviewsFromTheServer() {
        val auth = TestBackend.signIn("13700000804")
        val order = runBlocking { OrderRepository().createOrder(auth, CreateOrderRequest(projectId = "photo", planId = "photo-standard")).getOrThrow() }
        server.markPaid(order.id!!)
        runBlocking { ComplaintRepository().createComplaint(auth, ComplaintRequest("refund", order.id!!, "凭证不全", "凭证不全", images = listOf("/uploads/proof.png"))).getOrThrow() }
        // Collects the data of every image request Coil makes, in order.
        val loaded = mutableListOf<Any>()
        Coil.setImageLoader(ImageLoader.Builder(TestBackend.context).components {
            // The interceptor only records the request and passes it on, so images still load.
            add(Interceptor { chain -> loaded += chain.request.data; chain.proceed(chain.request) })
        }.build())
        rule.setContent { ComplaintListScreen(auth, onBack = {}) }
        rule.waitForText("凭证不全")
        rule.waitFor { loaded.isNotEmpty() }
        val thumbnail = loaded.single()
        // The matcher keeps clickable nodes that have no text at all, since every text contains
        // the empty string. The one at index 1 is taken as the thumbnail, and clicking it opens a
        // preview that makes a second load.
        rule.onAllNodes(hasClickAction() and !hasText("", substring = true))[1].performClick()
        rule.waitFor { loaded.size == 2 }
        assertEquals(thumbnail, loaded[1])
        assertEquals(server.baseUrl.substringBefore("/api") + "/uploads/proof.png", thumbnail)
    }
}
