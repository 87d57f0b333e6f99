package cn.lormenia.datarecovery.ui.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * Welcome screen button contents stored as object vals, so each lambda is built once and reused;
 * they capture no state from the call site.
 */
internal object `ComposableSingletons$WelcomeEntryScreenKt` {

    // 渐变背景的“同意并继续”按钮内容
    internal val `lambda$191212532`: @Composable RowScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFF246FFF),
                            Color(0xFF4594FF),
                        ),
                    ),
                    shape = RoundedCornerShape(28.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The Box fills the button and draws the gradient itself, clipped to a 28dp corner
            // radius, so the white text always sits on blue.
            Text(
                text = appLocalized(
                    "同意并继续",
                ),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }

    /**
     * softWrap off and maxLines 1 keep the label on one line; longer localized text is clipped
     * instead of wrapping.
     */
    internal val `lambda$1444847358`: @Composable RowScope.() -> Unit = {
        Text(
            text = appLocalized(
                "不同意并退出",
            ),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            softWrap = false,
            maxLines = 1,
        )
    }

    /**
     * Same text as the gradient button, but 14sp with no explicit color, so it takes the
     * surrounding content color.
     */
    internal val `lambda$-1623919947`: @Composable RowScope.() -> Unit = {
        Text(
            text = appLocalized(
                "同意并继续",
            ),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            softWrap = false,
            maxLines = 1,
        )
    }
}
