package cn.lormenia.datarecovery.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.theme.TextPrimary

/**
 * Shared lambda instances. The preview passes user = null, so it renders the null-user path.
 */
object `ComposableSingletons$ProfileScreenKt` {

    // Notification icon with a small red badge in the top-end corner
    internal val `lambda$-532229013`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.size(26.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 16dp icon is centred in the 26dp box, leaving 5dp on each side for the badge
            // corner.
            Icon(
                imageVector = Icons.Filled.Notifications,
                contentDescription = appLocalized("消息中心"),
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
            // The 8dp dot is pinned top-end and nudged 1dp right and 1dp up to overlap the corner.
            // Offset comes before size and background, so the whole dot moves. Border comes after
            // background, so the white ring draws over the fill.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 1.dp, y = (-1).dp)
                    .size(8.dp)
                    .background(Color(0xFFFF3B30), CircleShape)
                    .border(1.dp, Color.White, CircleShape)
            )
        }
    }

    /**
     * This label uses TextPrimary and medium weight rather than white, so it reads on a light
     * background.
     */
    internal val `lambda$1273584734`: @Composable RowScope.() -> Unit = {
        Text(
            text = appLocalized("暂不注销"),
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }

    // Preview content with placeholder data
    internal val `lambda$-1804126935`: @Composable () -> Unit = {
        ProfileScreen(
            currentPhone = "18888888888",
            user = null,
            onOpenMessages = {},
            onOpenFeedback = {},
            onSelectTab = {},
            onLogout = {}
        )
    }
}
