/*
 * Two binding modes; MemberPhoneBindingState records which one applies.
 */
package cn.lormenia.datarecovery.ui.profile

enum class MemberPhoneBindingMode {
    GuestOrder,
    Account,
}
