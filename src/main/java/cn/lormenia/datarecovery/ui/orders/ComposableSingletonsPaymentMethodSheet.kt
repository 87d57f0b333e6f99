/*
 * Holds the payment method sheet's close icon and reload label as single lambda instances on one
 * object, so each composition reuses them.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.theme.BluePrimary

/**
 * Members are created once and shared by every use of the sheet.
 */
internal object ComposableSingletonsPaymentMethodSheet {
    /**
     * Fixed at 18 dp and tinted white instead of taking the surrounding content color. A localized
     * contentDescription lets the text-less icon be announced.
     */
    internal val closeIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Filled.Close,
            contentDescription = appLocalized("关闭"),
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
    }

    /**
     * Colored BluePrimary explicitly instead of taking the button's content color.
     */
    internal val reloadButtonText: @Composable (RowScope.() -> Unit) = {
        Text(appLocalized("重新加载"), color = BluePrimary)
    }
}
