/*
 * On effect disposal, restores the window's saved soft-input mode; skips if either is missing.
 */
package cn.lormenia.datarecovery.ui.help

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

internal class WindowSoftInputRestore(
    private val window: Window?,
    private val original: Int?,
) : DisposableEffectResult {
    override fun dispose() {
        if (window != null && original != null) window.setSoftInputMode(original)
    }
}
