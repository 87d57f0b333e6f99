/*
 * Provides one stored composable that draws a white, auto-mirrored back arrow whose content
 * description comes from appLocalized.
 */
package cn.lormenia.datarecovery.ui.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import cn.lormenia.datarecovery.core.language.appLocalized

internal object ComposableSingletonsQiyuOrderPickerActivity {
  /**
   * Because this is a val in an object, one lambda instance is created and then reused on every
   * read.
   */
  internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = appLocalized("返回"),
      tint = Color.White,
    )
  }
}
