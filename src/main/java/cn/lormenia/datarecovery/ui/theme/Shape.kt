package cn.lormenia.datarecovery.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 全局圆角规范
 */

// ==================== 页面卡片形状 ====================
/** 标准卡片圆角 */
val CardRadius: Dp = 12.dp
/** 大卡片圆角 */
val CardRadiusLarge: Dp = 16.dp
/** 小卡片圆角 */
val CardRadiusSmall: Dp = 8.dp

// ==================== 按钮形状 ====================
/** 按钮圆角 */
val ButtonRadius: Dp = 25.dp

// ==================== Chip / 标签形状 ====================
/** Chip 圆角 */
val ChipRadius: Dp = 20.dp

// ==================== 输入框形状 ====================
/** 输入框圆角 */
val InputRadius: Dp = 25.dp
