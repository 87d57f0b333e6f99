/*
 * Groups a tab's index, label and icon value into one immutable value with generated equality and
 * copy.
 */
package cn.lormenia.datarecovery.ui.main

internal data class TabItem(
    val index: Int,
    val label: String,
    val iconRes: Int,
)
