/*
 * Compile-time constants for the backend base URL, the WeChat app id and the home platform.
 */
package cn.lormenia.datarecovery.core.config

object AppConfig {
    const val API_BASE_URL = "https://api.example/api/"

    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /** 安卓固定使用 android。 */
    const val HOME_PLATFORM = "android"
}
