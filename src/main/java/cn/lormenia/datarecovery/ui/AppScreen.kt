/*
 * Lists the app's two top-level screens: session checking and main.
 */
package cn.lormenia.datarecovery.ui

internal enum class AppScreen {
    SessionChecking,
    Main
}
