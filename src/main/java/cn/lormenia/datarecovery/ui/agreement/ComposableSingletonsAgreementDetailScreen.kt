package cn.lormenia.datarecovery.ui.agreement

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.agreement.AgreementContent

/**
 * 协议详情页复用的可组合 lambda。
 */
object ComposableSingletonsAgreementDetailScreen {
    // 返回按钮图标
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            tint = Color.White,
        )
    }

    // 协议详情示例内容
    internal val sampleContent: @Composable () -> Unit = {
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
