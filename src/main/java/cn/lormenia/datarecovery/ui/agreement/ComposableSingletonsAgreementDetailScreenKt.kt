package cn.lormenia.datarecovery.ui.agreement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.agreement.AgreementContent
import cn.lormenia.datarecovery.ui.theme.AppFont
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

/**
 * 协议详情页复用的可组合 lambda。
 */
object ComposableSingletonsAgreementDetailScreenKt {
    // 返回按钮图标
    internal val `lambda$-1128119679`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            tint = Color.White,
        )
    }

    // 加载中占位
    internal val `lambda$1085826348`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 24dp spinner and its label sit in a full-width column, centred horizontally and
            // 12dp apart.
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BluePrimary)
            Text(
                appLocalized("加载中..."),
                color = TextSecondary,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = AppFont.bodySmall),
            )
        }
    }

    // 重试按钮文字
    internal val `lambda$1949940341`: @Composable RowScope.() -> Unit = {
        Text(appLocalized("重试"), fontSize = AppFont.bodySmall, fontWeight = FontWeight.SemiBold)
    }

    // 协议详情示例内容
    internal val `lambda$-2072645006`: @Composable () -> Unit = {
        AgreementDetailContent(
            "关于我们",
            AgreementDetailUiState(
                content = AgreementContent(
                    "about",
                    "关于我们",
                    "这边是关于我们的内容\n\n[百度链接](www.baidu.com)",
                    "1.0",
                    null,
                ),
            ),
            {},
            {},
        )
    }
}
