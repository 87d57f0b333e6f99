/*
 * Describes one process step for display: its icon, tint color and label.
 */
package cn.lormenia.datarecovery.ui.customer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class ProcessStepUi(
    val icon: ImageVector,
    val color: Color,
    val label: String
)
