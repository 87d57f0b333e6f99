/*
 * Defines the app's color palette as top-level Compose Color constants in ARGB hex with full
 * alpha, grouped into brand, gradient, status, text, background and other colors, plus color lists
 * for Brush gradients. Some values are built from others: StatusPending is BluePrimary, and
 * HomeGradientColors and MyGradientLight reuse named constants, so changing those base colors also
 * changes everything built from them.
 */
package cn.lormenia.datarecovery.ui.theme

import androidx.compose.ui.graphics.Color

// ==================== 品牌色 ====================
val BluePrimary       = Color(0xFF4785F5)  // 主蓝
val BlueDeep          = Color(0xFF2968D0)  // 深蓝
val BlueLight         = Color(0xFF8CBFFF)  // 亮蓝（渐变中间色、次强调）
val BluePale          = Color(0xFFD9EBFF)  // 浅蓝（渐变终点色）
val LoginBg           = Color(0xFFE0EDFF)  // 登录页背景蓝调
val WeChatGreen       = Color(0xFF1DC55B)  // 微信绿（强调色）
// ==================== 渐变色 ====================
val GoldStart         = Color(0xFFF2C94C)  // 金色渐变起点
val GoldEnd           = Color(0xFFD9A51A)  // 金色渐变终点
val PremiumBg1        = Color(0xFF66A3FF)  // 会员页背景渐变起点
val PremiumBg2        = Color(0xFF4D8AE6)  // 会员页背景渐变终点

// ==================== 语义色 ====================
/** 标准档位背景色 */
val StandardBg        = Color(0xFF4D4D4D)
/** 订单支付待付款（与主品牌蓝一致） */
val StatusPending     = BluePrimary

val StatusPaid        = Color(0xFF34C759)   // 订单绿/已支付
/**
 * Same value as TextTertiary, but the two are separate constants, so changing one does not change
 * the other.
 */
val StatusCompleted   = Color(0xFF8E8E93)  // 订单已完成
val StatusRefunding   = Color(0xFFFF9500)  // 订单退款中（橙）
val StatusCancelled   = Color(0xFFFF3B30)  // 订单取消/失败（红）

// ==================== 文字色 ====================
val TextPrimary       = Color(0xFF111827)
val TextSecondary     = Color(0xFF6B7280)
val TextTertiary      = Color(0xFF8E8E93)

// ==================== 背景 / 卡片 ====================
val SystemBackground  = Color(0xFFF7FAFC)
/**
 * Aliases the platform white rather than a hex literal.
 */
val CardWhite         = Color.White
val SoftInputBackground = Color(0xFFF0F5FF)

/** 输入类组件统一浅灰底 */
val NeutralInputBackground = Color(0xFFF5F5F5)

// ==================== 其他 ====================
val SystemBlue        = Color(0xFF007AFF)  // iOS蓝
val AlipayBlue        = Color(0xFF1A87FF)  // 支付宝蓝
/** 微信支付绿 */
val WeChatPayGreen    = Color(0xFF129954)
/** 帮助页强调蓝 */
val HelpAccentBlue    = Color(0xFF3380FF)
/** 帮助页整页背景 */
val HelpPageBg        = Color(0xFFF2F5FA)
/** 卡片阴影（深蓝） */
val CardShadowBlue    = Color(0xFF1F4794)


// ==================== 渐变色列表（供 Brush 使用）============
val HomeGradientColors = listOf(BluePrimary, BlueLight, BluePale)
/**
 * Uses inline literals that are not tied to any named constant, so palette changes elsewhere do
 * not affect the splash gradient.
 */
val SplashGradientColors = listOf(Color(0xFFD6E8F5), Color(0xFFEBF2FA))
/** 我的页浅色渐变 */
val MyGradientLight = listOf(
    Color(0xFFA8C7FF),
    Color(0xFFD1E3FF),
    SystemBackground
)
