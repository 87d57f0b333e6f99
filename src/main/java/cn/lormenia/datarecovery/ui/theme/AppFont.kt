package cn.lormenia.datarecovery.ui.theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * 应用统一字体大小规范
 * 所有组件必须从此处取值，禁止内联 sp 数值。
 *
 * size    用途
 * ──────  ────────────
 * 28sp   titleLarge
 * 24sp   titleMedium
 * 20sp   titleSmall
 * 18sp   subtitle
 * 17sp   bodyLarge
 * 16sp   bodyMedium
 * 15sp   bodySmall
 * 14sp   captionLarge
 * 13sp   caption
 * 12sp   captionSmall
 * 11sp   tiny
 * 10sp   tinySmall
 */
object AppFont {
    // ==================== 字体大小 ====================
    val titleLarge: TextUnit    = 28.sp
    val titleMedium: TextUnit   = 24.sp
    val titleSmall: TextUnit    = 20.sp
    val subtitle: TextUnit      = 18.sp
    /**
     * From here down each size is 1sp smaller than the one above; with fontScale pinned to 1,
     * these never follow system text size.
     */
    val bodyLarge: TextUnit     = 17.sp
    val bodyMedium: TextUnit    = 16.sp
    val bodySmall: TextUnit     = 15.sp
    val captionLarge: TextUnit  = 14.sp
    val caption: TextUnit       = 13.sp
    val captionSmall: TextUnit  = 12.sp
    val tiny: TextUnit          = 11.sp
    val tinySmall: TextUnit     = 10.sp
}
