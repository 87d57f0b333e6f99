package cn.lormenia.datarecovery.ui.payment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.theme.BluePrimary

/**
 * Row content for a reload button, with the localized label in the theme's blue at 15sp semi-bold.
 */
internal val reloadButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        appLocalized("重新加载"),
        color = BluePrimary,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}
