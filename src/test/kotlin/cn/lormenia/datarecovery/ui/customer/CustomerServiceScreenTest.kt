/*
 * Checks that CustomerServiceScreen opens the Unicorn chat with the signed-in user's id and phone.
 * It also checks that the chat's order button leads to QiyuOrderPickerActivity and that the chosen
 * order is sent back as a card. The test signs in, saves the session, creates and pays an order,
 * and runs AppInitializer.initAfterConsent. It then follows each step through openChatCount,
 * userId, userInfo, orderPicker and sentCards on Unicorn.
 */
package cn.lormenia.datarecovery.ui.customer

import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.lormenia.datarecovery.core.AppInitializer
import cn.lormenia.datarecovery.core.language.AppLanguage
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.core.session.SessionManager
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.order.CreateOrderRequest
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.waitFor
import cn.lormenia.datarecovery.ui.waitForText
import com.google.gson.JsonParser
import com.qiyukf.unicorn.api.Unicorn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomerServiceScreenTest {
    @get:Rule
    val rule = screenHostRule()
    private val server = TestBackend.server

    @Test
    fun chatOpensWithTheUsersInfoAndSendsTheOrderPickedFromIt() {
        AppLanguageManager.setLanguage(TestBackend.context, AppLanguage.Zh)
        val phone = "13700000804"
        val auth = TestBackend.signIn(phone)
        // The user id is fetched from the server, so the session and the screen use the id the
        // backend knows.
        val userId = runBlocking { AuthRepository().getCurrentUser(auth).getOrThrow().id!! }
        // The stored token is the bare value; the Bearer prefix belongs only to the header string.
        SessionManager(TestBackend.context).save(AuthSession(auth.removePrefix("Bearer "), userId, phone))
        val order = runBlocking { OrderRepository().createOrder(auth, CreateOrderRequest(projectId = "photo", planId = "photo-standard")).getOrThrow() }
        server.markPaid(order.id!!)
        // Initialization that depends on consent runs here, before the screen is shown.
        AppInitializer.initAfterConsent(TestBackend.context)
        // A baseline count, so the wait below looks for exactly one new chat.
        val chats = Unicorn.openChatCount
        rule.setContent { CustomerServiceScreen(auth, userId, phone) }

        rule.onNodeWithText("我的客服").performClick()
        rule.waitFor { Unicorn.openChatCount == chats + 1 }
        // userInfo is a JSON string, and the phone is read from its phone field.
        val info = JsonParser.parseString(Unicorn.userInfo).asJsonObject
        assertEquals(userId, Unicorn.userId)
        assertEquals(phone, info["phone"].asString)

        // The chat's order button opens the picker; the tapped order goes back as a card.
        Unicorn.orderPicker!!(rule.activity)
        // orderPicker starts an activity from the host. Robolectric only records that start, so
        // the test builds the recorded intent into QiyuOrderPickerActivity itself.
        val picker = Robolectric.buildActivity(QiyuOrderPickerActivity::class.java, shadowOf(rule.activity).nextStartedActivity).setup()
        rule.waitForText(order.orderNo!!)
        rule.onNodeWithText(order.orderNo!!, substring = true).performClick()
        rule.waitFor { picker.get().isFinishing }
        // Moves the main looper's clock by 700 ms, so delayed work posted after the picker
        // finishes runs before the card is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals(order.orderNo, JsonParser.parseString(Unicorn.sentCards.last()).asJsonObject["orderNo"].asString)
    }
}
