/*
 * Hosts the whole Compose UI: a splash screen plays first, then the app shell, which gets a
 * message id taken from the launching intent or any later one. The id is Compose state, so a new
 * intent recomposes the shell with it, and the shell clears it through onPendingMessageConsumed
 * once it has been handled. Font scaling is pinned before any view exists.
 */
package cn.lormenia.datarecovery

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import cn.lormenia.datarecovery.ui.JifengDataRecoveryApp
import cn.lormenia.datarecovery.ui.splash.SplashScreen
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme

class MainActivity : ComponentActivity() {
    /** A message to open, handed in by the launching intent. */
    private var pendingMessageId by mutableStateOf<String?>(null)

    override fun attachBaseContext(newBase: Context) {
        val config = Configuration(newBase.resources.configuration)
        // Setting fontScale to 1 on a copied configuration keeps sp sizes fixed, whatever the
        // system font setting is.
        config.fontScale = 1f
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        pendingMessageId = intent.getStringExtra(EXTRA_MESSAGE_ID)
        setContent {
            JifengDataRecoveryTheme {
                // rememberSaveable keeps this flag across recreation, so a rotation does not
                // replay the splash.
                var splashDone by rememberSaveable { mutableStateOf(false) }
                if (!splashDone) {
                    SplashScreen(onFinished = { splashDone = true })
                } else {
                    JifengDataRecoveryApp(
                        pendingMessageId = pendingMessageId,
                        onPendingMessageConsumed = { pendingMessageId = null },
                        onExitApp = { finish() },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only an intent that carries the extra replaces the id; an intent without it leaves any
        // unconsumed id in place.
        intent.getStringExtra(EXTRA_MESSAGE_ID)?.let { pendingMessageId = it }
    }

    companion object {
        const val EXTRA_MESSAGE_ID = "message_id"
    }
}
