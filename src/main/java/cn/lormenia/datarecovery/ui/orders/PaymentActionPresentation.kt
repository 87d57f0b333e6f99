package cn.lormenia.datarecovery.ui.orders

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icon and colour shown for one payment action.
 */
private data class PaymentActionPresentation(
    val icon: ImageVector,
    val color: Color
)
