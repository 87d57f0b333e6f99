/*
 * Distinguishes a guest-order binding mode from an account binding mode.
 */
package cn.lormenia.datarecovery.ui.orders

enum class OrderPhoneBindingMode {
  GuestOrder,
  Account,
}
