/*
 * Submits feedback through FeedbackScreen against the test server. Two images are uploaded through
 * the view model, and a submit with no description is refused with a message. After an issue type
 * is chosen and content typed, the submit succeeds. The final checks find the server's stored
 * record by its content and compare its issue type and image list with what the app uploaded.
 */
package cn.lormenia.datarecovery.ui.feedback

import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.waitFor
import cn.lormenia.datarecovery.ui.waitForText
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class FeedbackScreenTest {
    @get:Rule
    val rule = screenHostRule()
    private val server = TestBackend.server

    @Test
    fun feedbackWithTwoImagesAfterAnEmptyDescriptionIsRefused() {
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        val auth = TestBackend.signIn("13700000802")
        val viewModel = FeedbackViewModel()
        val uris = (1..2).map { Uri.parse("content://picker.test/feedback$it") }
        // Each uri serves different bytes (1, 2, i), so the two uploads are not identical files.
        uris.forEachIndexed { i, uri ->
            shadowOf(TestBackend.context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, i.toByte())))
        }
        rule.setContent { FeedbackScreen(auth, onBack = {}, viewModel = viewModel) }
        // uploadImages is called directly in place of the system picker.
        rule.runOnIdle { viewModel.uploadImages(TestBackend.context, auth, uris) }
        rule.waitFor { viewModel.uiState.value.uploadedImages.size == 2 }
        val uploaded = viewModel.uiState.value.uploadedImages.map { it.remoteUrl }

        rule.onNodeWithText("提交").performScrollTo().performClick()
        // The refusal is read from view model state, and 确定 then dismisses the dialog that shows
        // it.
        assertEquals("请填写反馈内容", viewModel.uiState.value.actionMessage)
        rule.onNodeWithText("确定").performClick()
        rule.onNodeWithText("问题类型").performScrollTo().performClick()
        rule.onNodeWithText("性能问题").performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("扫描很慢")
        rule.onNodeWithText("提交").performScrollTo().performClick()
        rule.waitForText("反馈提交成功，感谢您的反馈！")

        // services holds the records the server received. last with this content picks this
        // submission even when the list holds others.
        val sent = server.services.last { it["content"] == "扫描很慢" }
        assertEquals("性能问题", sent["issueType"])
        // The feedback carries the addresses of both uploaded images.
        assertEquals(uploaded, JsonParser.parseString(sent["images"] as String).asJsonArray.map { it.asString })
    }
}
