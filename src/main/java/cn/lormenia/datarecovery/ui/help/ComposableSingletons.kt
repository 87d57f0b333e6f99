package cn.lormenia.datarecovery.ui.help

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * Composable lambdas of the help screens that capture nothing, kept as singletons.
 */
object HelpComposableSingletons {
    object HelpScreenKt {
        /**
         * Back icon tinted white; its description goes through appLocalized so it follows the app
         * language.
         */
        internal val lambda1788665638: @Composable () -> Unit = {
            androidx.compose.material3.Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = appLocalized("返回"),
                tint = androidx.compose.ui.graphics.Color.White,
            )
        }
        /**
         * The RowScope receiver means this can only be passed where a row scope is supplied, such
         * as a button's content slot. The icon has a null description because the text after it
         * already labels the action. The layout is a 16 dp icon, a 6 dp gap, then the label.
         */
        internal val lambda1364793618: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Filled.Refresh,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(16.dp),
            )
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.size(6.dp))
            androidx.compose.material3.Text(appLocalized("重新加载"))
        }
        /**
         * Same back icon, but tinted with the theme's primary text color instead of a fixed white.
         */
        internal val lambda1627236661: @androidx.compose.runtime.Composable () -> kotlin.Unit = {
            androidx.compose.material3.Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            tint = cn.lormenia.datarecovery.ui.theme.TextPrimary,
        )
        }
        /**
         * Smaller 20 dp variant; black at 0.72 alpha gives a softened arrow rather than full
         * black.
         */
        internal val lambda1716235438: @androidx.compose.runtime.Composable () -> kotlin.Unit = {
            androidx.compose.material3.Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            modifier = androidx.compose.ui.Modifier.size(20.dp),
            tint = androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.72f),
        )
        }
        /**
         * Preview data only: isLoading is false, so the content branch renders, and every callback
         * is a no-op. The article's category "operation" matches the first category id, and it is
         * flagged hot.
         */
        internal val lambda293025691: @Composable () -> Unit = {
            val previewState = cn.lormenia.datarecovery.ui.help.HelpUiState(
                    isLoading = false,
                    content = cn.lormenia.datarecovery.data.help.HelpCenterContent(
                        categories = listOf(
                            cn.lormenia.datarecovery.data.help.HelpCategoryDto(
                                "operation",
                                "操作建议",
                                "hand.tap.fill"
                            ),
                            cn.lormenia.datarecovery.data.help.HelpCategoryDto(
                                "recovery_flow",
                                "恢复流程",
                                "arrow.triangle.2.circlepath"
                            ),
                            cn.lormenia.datarecovery.data.help.HelpCategoryDto(
                                "processing_time",
                                "处理时效",
                                "clock.fill"
                            ),
                            cn.lormenia.datarecovery.data.help.HelpCategoryDto(
                                "beginner_guide",
                                "新手指南",
                                "lightbulb.fill"
                            ),
                        ),
                        articles = listOf(
                            cn.lormenia.datarecovery.data.help.HelpArticleDto(
                                "a1",
                                "operation",
                                "误删后先停止继续使用手机",
                                "数据丢失后请尽量停止新增聊天、拍照、安装应用或清理缓存。",
                                recommended = true
                            ),
                        ),
                    ),
                )
            cn.lormenia.datarecovery.ui.help.HelpHomeScreen(
                state = previewState,
                onRefresh = {},
                onSubmitFeedback = {},
                onCategorySelected = {},
                onArticleSelected = {},
            )
        }
    }
}
