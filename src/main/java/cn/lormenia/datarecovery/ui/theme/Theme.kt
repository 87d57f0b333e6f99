/*
 * Builds the app's Material 3 theme from a fixed light colour scheme, default shapes and the app
 * Typography. Two CompositionLocal overrides are applied around the content.
 */
package cn.lormenia.datarecovery.ui.theme

import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * Roles not set here keep the Material 3 light defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary     = BluePrimary,
    secondary   = BlueLight,
    tertiary    = WeChatGreen,
    background  = SystemBackground,
    surface     = CardWhite,
    onBackground = TextPrimary,
    onSurface    = TextPrimary
)

/**
 * Content sees a density with fontScale fixed at 1, so AppFont sizes ignore the system text size
 * setting, and Material 3 components show no ripple.
 */
@Composable
fun JifengDataRecoveryTheme(
    darkTheme: Boolean = false,
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        shapes = Shapes(),
        typography = Typography,
        content = {
            val original = LocalDensity.current
            val density = Density(
                density = original.density,
                // 固定 fontScale，忽略系统辅助功能里的字体大小缩放
                fontScale = 1f
            )
            // 全局关闭 ripple
            CompositionLocalProvider(
                LocalRippleConfiguration provides null,
                LocalDensity provides density,
                content = content
            )
        }
    )
}
