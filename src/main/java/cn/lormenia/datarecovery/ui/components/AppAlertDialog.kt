/*
 * Shows a modal alert in a Compose Dialog with a title, a message area and a 44dp row holding one
 * or two buttons. A remembered `shown` flag starts false and is set to true once after the first
 * composition. Two springs follow that flag, and their values are read inside the card's
 * graphicsLayer to scale and fade the whole card in. `shown` is never set back to false, so the
 * springs only animate entry. The private AlertButton draws each button cell and applies `enabled`
 * to both tap handling and label dimming.
 */
package cn.lormenia.datarecovery.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cn.lormenia.datarecovery.ui.theme.SystemBlue
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

/**
 * 统一的自定义 alert：尺寸 280dp、圆角 14dp、白底、两段式按钮（上半横线 / 中间竖线 / 下半按钮），
 * 用于文案型的提示 / 确认 / 警告场景。
 *
 * - 单按钮：只传 `cancelText = null`
 * - 双按钮：传 cancelText（取消在左，确认在右）
 * - `messageContent` 非空时替换 `message` 文本，用于富文本（如多行 + 高亮）
 *
 * 进出动画自行实现：
 * - 用 spring 物理模型：开屏 0.85 → 1.0 缩放 + alpha 0 → 1
 * - 用 `Dialog()` 而非 `AlertDialog()`
 * - LaunchedEffect 触发初始状态，随后切到 shown 让 spring 接管到 1.0 / 1.0
 */
@Composable
fun AppAlertDialog(
    onDismissRequest: () -> Unit,
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    cancelText: String? = null,
    onCancel: () -> Unit = onDismissRequest,
    confirmColor: Color = SystemBlue,
    cancelColor: Color = TextSecondary,
    confirmEnabled: Boolean = true,
    cancelEnabled: Boolean = true,
    /**
     * 点弹窗外面是否关闭。**默认 true**。
     * "最终确认"类重要弹窗应传 false，强制用户显式点取消或确认，避免误触丢失操作。
     */
    dismissOnClickOutside: Boolean = true,
    messageTextAlign: TextAlign = TextAlign.Center,
    /**
     * message 容器最大高度——不传时弹窗高度跟随内容（长文案会把弹窗撑出屏幕）。
     * 传了之后超出部分在这一段区域内滚动，标题和按钮始终可见。
     */
    messageMaxHeight: Dp? = null,
    width: Dp = 280.dp,
    messageContent: (@Composable () -> Unit)? = null,
) {
    // 进场动画控制：Dialog 进入组合树后 LaunchedEffect 把 shown 设为 true，
    // animateFloatAsState 检测到目标变化开跑 spring。
    var shown by remember { mutableStateOf(false) }
    // message 区用的滚动状态——长文案超出 messageMaxHeight 时在 Box 内部滚动
    val scrollState = rememberScrollState()
    // Keyed on Unit, so this runs once each time the dialog enters composition. If `shown` started
    // as true, the first frame would already be at 1f and nothing would animate.
    LaunchedEffect(Unit) { shown = true }

    // spring 弹簧动画：dampingRatio 0.7 让入场带轻微超调（弹簧质感），stiffness 400
    val scaleValue by animateFloatAsState(
        targetValue = if (shown) 1f else 0.85f,
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 400f),
        label = "alertScale"
    )
    // alpha 单独用 stiffness 1500（比 scale 还硬），默认阻尼
    val alphaValue by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = spring(stiffness = 1500f),
        label = "alertAlpha"
    )

    // Back press and outside taps only call onDismissRequest. The dialog stays on screen until the
    // caller stops composing it. usePlatformDefaultWidth = false lets the `width` parameter set
    // the card size instead of the platform dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false,
        )
    ) {
        // One shape object feeds both shadow and clip, so the shadow outline and the clipped
        // corners match.
        val alertShape = RoundedCornerShape(14.dp)
        // graphicsLayer comes first in the chain, so the animated scale and alpha cover everything
        // after it, including the shadow and white background.
        Column(
            modifier = Modifier
                .graphicsLayer {
                    // Scaling uses the layer's default centre origin. At 0.85 a 280dp card draws
                    // about 238dp wide while still taking its full layout size.
                    scaleX = scaleValue
                    scaleY = scaleValue
                    // The alpha spring uses the default damping, which does not bounce, so alpha
                    // rises to 1 without passing it.
                    alpha = alphaValue
                }
                .width(width)
                // 柔和阴影。shape 必须传，否则 elevation 会按矩形算阴影。
                .shadow(
                    elevation = 12.dp,
                    shape = alertShape,
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .clip(alertShape)
                .background(Color.White)
        ) {
            // 标题：17sp + SemiBold，居中，不限行数，长文案能完整显示
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 12.dp),
                color = TextPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            // messageContent 优先于 message——让 caller 能塞富文本（如带颜色高亮的多行）。
            // messageMaxHeight 不为 null 时给 Box 加固定最大高度 + 内部滚动，长文案不会把弹窗撑出屏幕。
            // 短文案（< maxHeight）表现和不传 maxHeight 完全一样，弹窗高度跟随内容。
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 0.dp, start = 20.dp, end = 20.dp, bottom = 20.dp)
                    .let { m ->
                        if (messageMaxHeight != null) {
                            // Padding sits before heightIn, so the cap excludes the 20dp padding.
                            // heightIn must come before verticalScroll because the scroll measures
                            // its content with unbounded height. With a 200dp cap and 300dp of
                            // text, the box is 200dp tall and scrolls 100dp.
                            m.heightIn(max = messageMaxHeight).verticalScroll(scrollState)
                        } else {
                            // With no cap, the modifier passes through unchanged and the Box grows
                            // with its content.
                            m
                        }
                    }
            ) {
                // When messageContent is given, `message` and `messageTextAlign` are ignored. The
                // caller's content gets only the box's width and padding, with no text style from
                // here.
                if (messageContent != null) {
                    messageContent()
                } else {
                    Text(
                        text = message,
                        modifier = Modifier.fillMaxWidth(),
                        color = TextSecondary,
                        fontSize = 14.sp,
                        textAlign = messageTextAlign,
                        lineHeight = 20.sp
                    )
                }
            }
            // 主分割线——半透明黑，视觉上和按钮区分层但不抢戏
            HorizontalDivider(thickness = 0.5.dp, color = Color.Black.copy(alpha = 0.08f))
            // The row height matches the 44dp each AlertButton sets on itself.
            Row(modifier = Modifier.height(44.dp)) {
                // A null cancelText leaves a single confirm button filling the row. onCancel
                // defaults to onDismissRequest.
                if (cancelText != null) {
                    // Both cells use weight 1f, so they split the width left after the 0.5dp
                    // divider. At 280dp that is 139.75dp each.
                    AlertButton(
                        text = cancelText,
                        color = cancelColor,
                        weight = FontWeight.Medium,
                        enabled = cancelEnabled,
                        onClick = onCancel,
                        modifier = Modifier.weight(1f)
                    )
                    // 按钮之间的竖向分割线——和主分割线都用同一抹半透明黑
                    VerticalDivider(thickness = 0.5.dp, color = Color.Black.copy(alpha = 0.08f))
                }
                // Confirm is always emitted last, which puts it on the right when a cancel button
                // exists.
                AlertButton(
                    text = confirmText,
                    color = confirmColor,
                    weight = FontWeight.SemiBold,
                    enabled = confirmEnabled,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so the Row's weight applies before this cell's
 * own height and click handling.
 */
@Composable
private fun AlertButton(
    text: String,
    color: Color,
    weight: FontWeight,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable on the Box makes the whole 44dp cell the touch target. With enabled false, taps
    // are ignored.
    Box(
        modifier = modifier
            .height(44.dp)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // copy(alpha = 0.4f) replaces alpha rather than multiplying it, so a color at alpha 0.5
        // becomes 0.4. softWrap false with maxLines 1 keeps a long label on one line instead of
        // growing the row.
        Text(
            text = text,
            color = if (enabled) color else color.copy(alpha = 0.4f),
            fontSize = 15.sp,
            fontWeight = weight,
            softWrap = false,
            maxLines = 1
        )
    }
}
