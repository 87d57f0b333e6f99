/*
 * Runs the app's first start under Robolectric on a fixed 360×780dp screen with native graphics.
 * It clicks through the welcome, agreement and permission screens to the home tab. At each stop,
 * capture saves a PNG and the screen's texts to target/start/ and prints the texts. Waiting steps
 * the Compose clock and the main looper together, and fails by naming the text that never
 * appeared.
 */
package cn.lormenia.datarecovery

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import cn.lormenia.datarecovery.data.TestBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: the backend stand-in and MainActivity as on a first start, through the
 * welcome and permission gates to the home tab. The texts of each screen reached are printed and saved
 * under target/start/, beside a PNG of the activity's window (dialogs have windows of their own).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Allows up to 300 rounds of 200 ms virtual time, about 60 s of app time, with a short real
     * sleep each round for background work.
     */
    private fun waitForText(text: String) {
        repeat(300) {
            rule.waitForIdle()
            if (rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()) return
            Thread.sleep(20)
            rule.mainClock.advanceTimeBy(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        throw AssertionError("\"$text\" never showed")
    }

    private fun capture(scenario: ActivityScenario<MainActivity>, name: String) {
        val dir = File("target/start").apply { mkdirs() }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's current size, so the view must already be laid
            // out. The NATIVE graphics mode set on the class is what lets draw render real pixels
            // under Robolectric.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Walks each root's tree one depth at a time: generateSequence yields the list of nodes at
        // each level and stops when the next level is empty, because ifEmpty returns null. A node
        // with several Text values has them joined with spaces.
        val texts = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
        }
        File(dir, "$name.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        println("== $name (target/start/$name.png)\n" + texts.joinToString("\n"))
    }

    @Test
    fun start() {
        // The base URL is printed so the address the app talks to during this run is visible.
        println("Backend stand-in at " + TestBackend.server.baseUrl)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("欢迎使用")
        capture(scenario, "1-welcome")
        rule.onNodeWithText("同意并继续").performClick()
        waitForText("协议提示")
        rule.onAllNodesWithText("同意并继续").onLast().performClick()
        waitForText("权限使用说明")
        capture(scenario, "2-permission-notice")
        rule.onNodeWithText("同意并继续").performClick()
        waitForText("聊天记录恢复")
        capture(scenario, "3-home")
    }
}
