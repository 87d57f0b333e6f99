/*
 * Lists the welcome page's three agreements, each with a display title, a bracketed link title and
 * an API type key.
 */
package cn.lormenia.datarecovery.ui.welcome

/** 欢迎页的三份协议 */
internal enum class WelcomeAgreement(
    val title: String,
    val linkTitle: String,
    val apiType: String,
) {
    UserAgreement("用户协议", "《用户协议》", "user_agreement"),
    PrivacyPolicy("隐私协议", "《隐私协议》", "privacy_policy"),
    DataRecovery("数据恢复协议", "《数据恢复协议》", "data_recovery"),
}
