/*
 * Holds one comparison row: a dimension label, its drawable icon, and left and right texts.
 */
package cn.lormenia.datarecovery.ui.recovery

import androidx.annotation.DrawableRes

private data class RecoveryComparisonRow(
    val dimension: String,
    @DrawableRes val iconRes: Int,
    val left: String,
    val right: String,
)
