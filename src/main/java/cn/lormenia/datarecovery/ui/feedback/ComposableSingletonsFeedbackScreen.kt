/*
 * Defines fixed composable lambdas for the feedback screen as properties of one object, so each
 * access returns the same lambda instance. The lambdas cover a loading placeholder for a lazy-list
 * item, a close icon, a localized cancel label for a row slot, a back-arrow icon and a preview.
 * All visible labels and icon descriptions go through appLocalized. The preview lambda calls
 * FeedbackScreen directly with a null first argument and an empty callback.
 */
package cn.lormenia.datarecovery.ui.feedback

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.theme.BluePrimary

internal object ComposableSingletonsFeedbackScreen {
    /**
     * The 80 dp box centres a 22 dp spinner, which leaves 29 dp of space on each side. The
     * LazyItemScope receiver lets this lambda be passed directly as a lazy-list item body.
     */
    val uploadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(80.dp),
        ) {
            CircularProgressIndicator(
                color = BluePrimary,
                strokeWidth = 2.dp,
                modifier = Modifier.size(22.dp),
            )
        }
    }

    /**
     * Draws a small 14 dp white glyph. Its contentDescription is localized, so accessibility
     * services read the translated text.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = appLocalized("删除图片"),
            tint = Color.White,
            modifier = Modifier.size(14.dp),
        )
    }

    /**
     * The RowScope receiver fits a row-content slot, so the text can be passed as that slot's
     * content.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        // ========== 取消按钮 - 使用appLocalized ==========
        Text(appLocalized("取消"), color = BluePrimary)
    }

    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            tint = Color.White,
            modifier = Modifier.size(20.dp)
        )
    }

    /**
     * Passes null and a no-op lambda, so the preview needs no real screen state.
     */
    val feedbackScreenPreview: @Composable () -> Unit = {
        FeedbackScreen(null, {})
    }
}
