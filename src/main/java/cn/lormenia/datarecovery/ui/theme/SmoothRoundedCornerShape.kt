/*
 * Builds a Compose Shape: a rectangle with smoothed, superellipse-like corners. createOutline
 * converts the radius to pixels, clamps it, and traces four corners clockwise from the top-right,
 * each as 17 points around a center inset by r. Each point raises cos and sin to the power p =
 * 2/exponent while keeping their sign; exponent 2 gives a circular arc, and larger values push the
 * corner toward a square. The straight edges come from the line between one corner's last point
 * and the next corner's first point. equals and hashCode depend only on radius and exponent.
 */
package cn.lormenia.datarecovery.ui.theme

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 类 Apple squircle（连续曲率）切角：用圆角矩形上点做 L^p 归一化插值，p = 2/exponent。
 * exponent = 2 为普通圆角；默认 4.5。
 */
class SmoothRoundedCornerShape(
    private val radius: Dp,
    /** 与 squircle 指数相关；越大切角越方。 */
    private val exponent: Float = 4.5f,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val w = size.width
        val h = size.height
        // Clamped to half the shorter side so opposite corners never overlap. Example: a 100x40 px
        // box with 30dp at density 2 gives 60 px, which is clamped to 20.
        val r = with(density) { radius.toPx() }.coerceIn(0f, min(w, h) / 2f)
        // A zero radius, including any negative radius clamped to zero, skips path building.
        if (r <= 0f) return Outline.Rectangle(Rect(0f, 0f, w, h))
        val p = 2.0 / exponent
        val path = Path()
        val rectRight = w - r
        val rectBottom = h - r
        // 与 compose Generic 约定：y 轴朝下，角度 0° 在 x 正方向
        corner(16, r, path, p, rectRight, r, -90.0, 0.0, isFirst = true)
        corner(16, r, path, p, rectRight, rectBottom, 0.0, 90.0, false)
        corner(16, r, path, p, r, rectBottom, 90.0, 180.0, false)
        corner(16, r, path, p, r, r, 180.0, 270.0, false)
        path.close()
        return Outline.Generic(path)
    }

    /**
     * Math.pow with a negative base and a fractional power yields NaN, so the sign is split off
     * and restored.
     */
    private fun signedPow(value: Double, p: Double): Double {
        return if (value < 0) -Math.pow(-value, p) else Math.pow(value, p)
    }

    private fun corner(
        divisions: Int,
        r: Float,
        path: Path,
        p: Double,
        centerX: Float,
        centerY: Float,
        startDeg: Double,
        endDeg: Double,
        isFirst: Boolean,
    ) {
        for (i in 0..divisions) {
            // With 16 divisions, i = 8 gives 45°. cos = sin ≈ 0.707, and with exponent 4.5 (p ≈
            // 0.444) each becomes ≈ 0.857, so the point sits nearer the corner than on a circle.
            val deg = startDeg + (endDeg - startDeg) * (i.toDouble() / divisions)
            val rad = Math.toRadians(deg)
            val cosV = cos(rad)
            val sinV = sin(rad)
            val x = (centerX + r * signedPow(cosV, p)).toFloat()
            val y = (centerY + r * signedPow(sinV, p)).toFloat()
            // Only the very first point of the whole outline uses moveTo. Every later point uses
            // lineTo, which also draws the straight edges between corners.
            if (isFirst && i == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        other is SmoothRoundedCornerShape && other.radius == radius && other.exponent == exponent

    override fun hashCode(): Int = radius.hashCode() * 31 + exponent.hashCode()
}
