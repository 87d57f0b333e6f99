package cn.lormenia.datarecovery.ui.complaint

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * Shared composable lambdas used by the complaint list screen.
 */
object ComposableSingletonsComplaintListScreen {
    // Back arrow icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = appLocalized("返回"),
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }

    // Reload button label
    internal val reloadButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = appLocalized("重新加载"),
            fontWeight = FontWeight.SemiBold
        )
    }

    // Close icon
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = appLocalized("关闭"),
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }
}
