package cn.lormenia.datarecovery.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.auth.AuthUserDto

/**
 * Shared lambda instances; the preview's placeholder user carries the same phone as currentPhone.
 */
object `ComposableSingletons$ProfileEditScreenKt` {

    /**
     * This label goes into a RowScope slot such as a button. White text needs a coloured container
     * to stay readable.
     */
    internal val `lambda$1318948389`: @Composable RowScope.() -> Unit = {
        Text(
            text = appLocalized("取消"),
            color = Color.White,
            fontSize = 16.sp
        )
    }

    // Preview content with placeholder data
    internal val `lambda$1746246229`: @Composable () -> Unit = {
        ProfileEditScreen(
            user = AuthUserDto(
                id = "preview",
                phone = "18888888888",
                nickname = "极风用户"
            ),
            currentPhone = "18888888888",
            accessToken = "Bearer debug",
            onBack = {},
            onSaved = {}
        )
    }
}
