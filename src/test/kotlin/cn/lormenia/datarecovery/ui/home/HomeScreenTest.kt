/*
 * Tests HomeScreen and HomeViewModel both with a reachable server and with one that cannot be
 * reached. The first test loads projects from the test server, then builds a second view model
 * over an unreachable address. That view model must show the cached cards at once and keep them
 * after its load fails. The second test, with no cache, expects loading to end with the network
 * error and no cards. advanceUntil drives the main looper so a failing load can finish.
 */
package cn.lormenia.datarecovery.ui.home

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.data.TestBackend
import cn.lormenia.datarecovery.data.home.HomeContentApi
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.data.home.HomeRepository
import cn.lormenia.datarecovery.ui.screenHostRule
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val rule = screenHostRule()

    private val context get() = rule.activity.applicationContext

    /** A home repository whose server is unreachable (nothing listens on port 9). */
    private fun offlineRepository() = HomeRepository(
        api = Retrofit.Builder().baseUrl("http://127.0.0.1:9/api/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(HomeContentApi::class.java),
        context = context,
    )

    /** Runs the main looper with its clock moving, as the failed loads resume only then. */
    private fun advanceUntil(until: () -> Boolean) {
        // Polls up to 200 times, sleeping 20 ms of real time and advancing the looper 250 ms each
        // round. That allows about 4 s of wall time and 50 s of looper time.
        repeat(200) {
            if (until()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        // One last check after the loop; if the condition still fails, the test stops with timed
        // out.
        check(until()) { "timed out" }
    }

    @Test
    fun projectsFromTheServerThenFromTheCacheWhenTheServerIsDown() {
        // Starts the server so HomeRepository's default API reaches it.
        TestBackend.server
        var selected: HomeContentProjectDto? = null
        rule.setContent {
            JifengDataRecoveryTheme {
                HomeScreen(onProjectSelected = { selected = it }, viewModel = HomeViewModel(HomeRepository(context = context)))
            }
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("聊天记录恢复").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("数据恢复").assertExists()
        // The device card replaces its quick "--" storage with the measured one.
        val total = AndroidDeviceInfo.current(context).storageTotal
        rule.waitUntil(10_000) { rule.onAllNodesWithText(total).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("通讯录恢复").assertExists()
        // Tapping a card passes its DTO to onProjectSelected, and the photo card's id is expected
        // to be photo.
        rule.onNodeWithText("照片恢复").performClick()
        assertEquals("photo", selected?.id)

        val offline = HomeViewModel(offlineRepository())
        // The state is read right after construction, before any looper work, so the cards must
        // already come from the cache the first half filled.
        val cached = offline.uiState.value
        assertEquals(listOf("照片恢复", "聊天记录恢复"), cached.restoreCards.map { it.title })
        assertEquals("数据恢复", cached.heroTitle)
        advanceUntil { offline.uiState.value.errorMessage != null }
        // The failed reload sets an error but must leave the cached cards in place.
        assertEquals(cached.restoreCards, offline.uiState.value.restoreCards)
    }

    @Test
    fun serverDownWithoutCacheEndsLoadingWithAnError() {
        val offline = HomeViewModel(offlineRepository())
        // With no cache, the view model starts in the loading state.
        assertTrue(offline.uiState.value.isLoading)
        advanceUntil { !offline.uiState.value.isLoading }
        assertEquals("网络连接失败，请检查网络", offline.uiState.value.errorMessage)
        assertTrue(offline.uiState.value.restoreCards.isEmpty())
    }
}
