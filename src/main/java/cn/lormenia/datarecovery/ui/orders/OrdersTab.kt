package cn.lormenia.datarecovery.ui.orders

/**
 * Pairs a tab position with its title; equality compares both fields.
 */
private data class OrdersTab(val index: Int, val title: String)
