package cn.lormenia.datarecovery.ui.language

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import cn.lormenia.datarecovery.core.language.appLocalized

/**
 * The auto-mirrored arrow flips in right-to-left layouts; the white tint is fixed and ignores the
 * theme.
 */
internal val `lambda-1752869388`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = appLocalized("返回"),
        tint = Color.White,
    )
}
