package cn.lormenia.datarecovery.ui.profile

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import cn.lormenia.datarecovery.ui.theme.BluePrimary

/**
 * onClick has no default, so every item must supply an action. Setting destructive leaves the tint
 * at BluePrimary unless tint is also passed.
 */
private data class ProfileMenuItem(
    val icon: ImageVector,
    val title: String,
    val tint: Color = BluePrimary,
    val destructive: Boolean = false,
    val onClick: () -> Unit
)
