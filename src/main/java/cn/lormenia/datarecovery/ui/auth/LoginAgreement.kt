/*
 * Lists the login agreements, each with a dialog title, a bracketed link label, and the type key
 * that openAgreement passes to loadAgreement.
 */
package cn.lormenia.datarecovery.ui.auth

internal enum class LoginAgreement(
    val title: String,
    val linkTitle: String,
    val apiType: String
) {
    UserAgreement("用户协议", "《用户协议》", "user_agreement"),
    PrivacyPolicy("隐私协议", "《隐私协议》", "privacy_policy"),
    DataRecovery("数据恢复协议", "《数据恢复协议》", "data_recovery")
}
