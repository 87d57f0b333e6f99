package cn.lormenia.datarecovery.ui.recovery

/**
 * Which flow a phone binding belongs to: guest order or account.
 */
internal enum class RecoveryPhoneBindingMode {
    GuestOrder,
    Account,
}
