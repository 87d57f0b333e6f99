/*
 * Value describing a completed phone change or binding, kept until it is consumed.
 */
package cn.lormenia.datarecovery.ui.profile

data class ChangePhoneSuccess(
    val newPhone: String,
    val userId: String?,
    val shouldLogout: Boolean,
    val message: String,
)
