/*
 * Shared helpers for the Compose screen tests. They provide a rule that hosts a screen in a
 * ComponentActivity the manifest lacks, and polling waits with a ten-second limit. The remaining
 * functions let a test play the WeChat side of the OpenSDK exchange. installWeChat makes the SDK
 * see WeChat as present, and sentToWeChat reads the request the SDK started as an activity.
 * replyFromWeChat builds the intent WeChat would send back, which a test hands to the app's entry
 * activity.
 */
package cn.lormenia.datarecovery.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.channel.a.b as WeChatChecksum
import com.tencent.mm.opensdk.constants.Build as WeChatBuild
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.robolectric.Shadows.shadowOf

/**
 * Read on every access, so each helper uses the application of the test that is currently running.
 */
private val app get() = ApplicationProvider.getApplicationContext<Application>()

/**
 * A compose rule that hosts single screens in a ComponentActivity. The app's manifest does not
 * declare that activity, so the test registers it with the package manager first.
 */
fun screenHostRule() = app.let { app ->
    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    // The activity is registered before the rule is created, so the rule can launch it when the
    // test starts.
    createAndroidComposeRule<ComponentActivity>()
}

/** Waits for [condition], letting the main looper run the app's network callbacks between checks. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

/**
 * Matches substrings of node text, so a longer message containing the text also counts. It gives
 * up after 10 000 ms.
 */
fun ComposeTestRule.waitForText(text: String) = waitUntil(10_000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/**
 * Installs a WeChat package as the OpenSDK checks it: signed with the certificate the SDK holds,
 * and naming a pay entry in its meta-data. The SDK then sends its requests as activity starts.
 */
fun installWeChat() {
    // The certificate is read by reflection from the SDK's own WX_APP_SIGNATURE field, so the
    // installed package carries exactly the signature the SDK compares against.
    val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        signatures = arrayOf(Signature(certificate))
        applicationInfo = ApplicationInfo().apply {
            packageName = "com.tencent.mm"
            // This meta-data entry only names a pay entry activity; nothing is registered under
            // that name.
            metaData = bundleOf("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME" to "com.tencent.mm.PayEntryActivity")
        }
    })
}

/** The extras of the last request the SDK sent to WeChat, or null if none was sent. */
fun sentToWeChat(): Bundle? = generateSequence { shadowOf(app).nextStartedActivity }
    .lastOrNull { it.component?.packageName == "com.tencent.mm" }?.extras

/** WeChat's reply carrying [resp] to the app's [entry] activity, with the checksum the SDK verifies. */
fun replyFromWeChat(entry: Class<out Activity>, resp: BaseResp): Intent {
    // The same content string is sent as an extra and passed into the checksum, so changing one
    // means changing the other.
    val content = "weixin://sendresp"
    // resp.toBundle writes the response fields into a new bundle, which becomes the intent's
    // extras.
    return Intent(app, entry).putExtras(Bundle().also(resp::toBundle))
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", WeChatBuild.SDK_INT)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", WeChatChecksum.a(content, WeChatBuild.SDK_INT, "com.tencent.mm"))
}
