package cn.lormenia.datarecovery.ui.orders

internal enum class OrdersPhoneBindingMode {
    GuestOrder,
    Account,
}
