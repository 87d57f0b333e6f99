/*
 * Pairs a flow step's title with its drawable icon resource.
 */
package cn.lormenia.datarecovery.ui.recovery

import androidx.annotation.DrawableRes

private data class RecoveryFlowStepModel(
    val title: String,
    @DrawableRes val iconRes: Int,
)
