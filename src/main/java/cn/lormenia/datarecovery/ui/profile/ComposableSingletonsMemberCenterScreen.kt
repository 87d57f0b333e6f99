package cn.lormenia.datarecovery.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * The icon lambda is one shared instance, reused by every caller.
 */
object `ComposableSingletons$MemberCenterScreenKt` {

    /**
     * The icon is small at 14dp, so the contentDescription is what lets screen readers announce
     * it.
     */
    internal val `lambda$-768998603`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = appLocalized("关闭"),
            modifier = Modifier.size(14.dp),
            tint = Color.Gray
        )
    }
}
