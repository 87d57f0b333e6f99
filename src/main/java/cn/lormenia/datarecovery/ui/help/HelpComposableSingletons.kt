/*
 * Keeps fixed Compose content for the help screens as properties of an object, so each lambda is
 * built once when the object initializes and the same instance is passed on every recomposition.
 * Four entries are small pieces of UI: three back-arrow icons that differ only in tint and size,
 * and one icon-plus-label row for a reload button. The last one renders the full help home screen
 * from a hard-coded state for previewing.
 */
package cn.lormenia.datarecovery.ui.help

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.help.HelpArticleDto
import cn.lormenia.datarecovery.data.help.HelpCategoryDto
import cn.lormenia.datarecovery.data.help.HelpCenterContent
import cn.lormenia.datarecovery.ui.theme.TextPrimary

/**
 * Composable lambdas of the help screens that capture nothing, kept as singletons.
 */
object HelpComposableSingletons {
    object HelpScreenKt {
        /**
         * White back arrow whose content description comes from appLocalized, so screen readers
         * announce the localized label.
         */
        internal val whiteBackIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = appLocalized("返回"),
                tint = Color.White,
            )
        }
        /**
         * The RowScope receiver lets this be passed directly as a button's row content. The icon's
         * description is null because the Text beside it already labels the button. The icon is
         * 16dp with a 6dp gap before the text.
         */
        internal val reloadButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.size(6.dp))
            Text(appLocalized("重新加载"))
        }
        /**
         * Same arrow and label as the white variant, but tinted with the theme's TextPrimary
         * colour.
         */
        internal val backIcon: @Composable () -> Unit = {
            Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            tint = TextPrimary,
        )
        }
        /**
         * Arrow shrunk to 20dp and tinted black at 72% opacity, giving a softer grey than a solid
         * black tint.
         */
        internal val smallBackIcon: @Composable () -> Unit = {
            Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            modifier = Modifier.size(20.dp),
            tint = Color.Black.copy(alpha = 0.72f),
        )
        }
        /**
         * The state has isLoading set to false with four categories and one recommended article.
         * The article's category id "operation" matches the first category, so that category has
         * content. Every callback is a no-op, so taps in the preview do nothing.
         */
        internal val helpHomePreview: @Composable () -> Unit = {
            val previewState = HelpUiState(
                    isLoading = false,
                    content = HelpCenterContent(
                        categories = listOf(
                            HelpCategoryDto(
                                "operation",
                                "操作建议",
                                "hand.tap.fill"
                            ),
                            HelpCategoryDto(
                                "recovery_flow",
                                "恢复流程",
                                "arrow.triangle.2.circlepath"
                            ),
                            HelpCategoryDto(
                                "processing_time",
                                "处理时效",
                                "clock.fill"
                            ),
                            HelpCategoryDto(
                                "beginner_guide",
                                "新手指南",
                                "lightbulb.fill"
                            ),
                        ),
                        articles = listOf(
                            HelpArticleDto(
                                "a1",
                                "operation",
                                "误删后先停止继续使用手机",
                                "数据丢失后请尽量停止新增聊天、拍照、安装应用或清理缓存。",
                                recommended = true
                            ),
                        ),
                    ),
                )
            HelpHomeScreen(
                state = previewState,
                onRefresh = {},
                onSubmitFeedback = {},
                onCategorySelected = {},
                onArticleSelected = {},
            )
        }
    }
}
