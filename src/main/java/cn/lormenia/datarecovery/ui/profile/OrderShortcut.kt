package cn.lormenia.datarecovery.ui.profile

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * tab is a plain Int, and nothing here keeps it within the existing tabs.
 */
private data class OrderShortcut(
    val icon: ImageVector,
    val label: String,
    val tab: Int,
)
