package cn.lormenia.datarecovery.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * Each lambda is held in a val, so every caller gets one shared instance instead of a new lambda
 * each time.
 */
object `ComposableSingletons$ChangePhoneScreenKt` {

    /**
     * The RowScope receiver lets this label drop straight into a button's content slot.
     */
    internal val `lambda$648729960`: @Composable RowScope.() -> Unit = {
        Text(
            text = appLocalized("关闭"),
            color = Color.White,
            fontSize = 16.sp
        )
    }

    // Preview content with placeholder data
    internal val `lambda$-1625931329`: @Composable () -> Unit = {
        ChangePhoneScreen(
            currentPhone = "18888888888",
            accessToken = "Bearer debug",
            onBack = {},
            onChanged = { _, _, _ -> }
        )
    }
}
