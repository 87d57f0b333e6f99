/*
 * Renders a payment card with a QR code built from qrText, a localized scan instruction, the order
 * number and two pill buttons over a stretched background image. The QR bitmap is encoded once per
 * qrText and cached across recompositions. Every size comes from the available width, capped at
 * 484dp. The panel holds no payment state: it only reports clicks through onCancel and onConfirm,
 * and it ignores confirm taps while isChecking is true.
 */
package cn.lormenia.datarecovery.ui.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.lormenia.datarecovery.R
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.payment.QRCodeBitmapEncoder

/**
 * Stateless: every shown value comes from the parameters, and the callbacks are passed straight to
 * the buttons without added logic.
 */
@Composable
fun BrandedQRCodePaymentPanel(
    qrText: String,
    orderNo: String,
    isChecking: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on qrText, so the 720px encode runs only on first composition or when qrText changes;
    // a new orderNo or isChecking value reuses the cached bitmap. Without the key, a changed
    // qrText would keep showing the old code.
    val qrBitmap = remember(qrText) {
        QRCodeBitmapEncoder.encode(qrText, size = 720).asImageBitmap()
    }
    // Each phrase is localized separately, so after translation the bold span still covers only
    // the middle phrase. The last piece starts with a newline, so the instruction always breaks
    // onto a second line.
    val message = buildAnnotatedString {
        append(appLocalized("请使用"))
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            append(appLocalized("支付宝或微信"))
        }
        append(appLocalized("\n扫描下方二维码完成支付"))
    }
    BoxWithConstraints(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Example on a 360dp-wide screen: panelWidth is 360dp, qrSize is min(151.2dp, 210dp) =
        // 151.2dp, and horizontalPadding is 39.6dp. At 600dp wide, panelWidth caps at 484dp,
        // giving qrSize 203.28dp and padding 53.24dp.
        val panelWidth = minOf(maxWidth, 484.dp)
        val qrSize = minOf(panelWidth * 0.42f, 210.dp)
        val horizontalPadding = panelWidth * 0.11f

        // Height is width divided by 0.7673267, so a 484dp-wide panel is about 630.8dp tall.
        // Fixing the ratio keeps the FillBounds background from being distorted.
        Box(
            modifier = Modifier
                .width(panelWidth)
                .aspectRatio(0.7673267f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn first so the Column paints over it. The image is decorative, so it has no
            // content description.
            Image(
                painter = painterResource(R.drawable.qrcode_payment_panel_background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )

            // The top inset reuses the horizontal one (11% of width), and the bottom inset is 9%.
            // The fixed-dp spacers below do not scale with width.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = horizontalPadding)
                    .padding(top = horizontalPadding, bottom = panelWidth * 0.09f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = appLocalized("扫码支付"),
                    modifier = Modifier.fillMaxWidth(),
                    color = TitleColor,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    lineHeight = 34.sp,
                )
                Spacer(Modifier.height(34.dp))
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth(),
                    color = PrimaryTextColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 26.sp,
                )
                Spacer(Modifier.height(12.dp))
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    // drawBehind comes before padding, so the dashed 1dp border (3dp dash, 2dp
                    // gap, 18% black) traces the full qrSize square. The 10dp padding then gives
                    // the code a quiet zone of qrSize minus 20dp.
                    Box(
                        modifier = Modifier
                            .size(qrSize)
                            .background(Color.White, RoundedCornerShape(2.dp))
                            .drawBehind {
                                drawRoundRect(
                                    color = BorderColor.copy(alpha = 0.18f),
                                    cornerRadius = CornerRadius(2.dp.toPx(), 2.dp.toPx()),
                                    style = Stroke(
                                        width = 1.dp.toPx(),
                                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 2.dp.toPx())),
                                    ),
                                )
                            }
                            .padding(10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // fillMaxSize scales the 720px bitmap into the padded area. The default
                        // Fit scaling keeps it square.
                        Image(
                            bitmap = qrBitmap,
                            contentDescription = appLocalized("支付二维码"),
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Kept to one ellipsized line so a long order number cannot push the buttons down.
                // Monospace keeps its characters evenly spaced.
                Text(
                    text = "${appLocalized("订单号")}： $orderNo",
                    modifier = Modifier.fillMaxWidth(),
                    color = SecondaryTextColor,
                    fontSize = 13.sp,
                    fontFamily = FontFamily.Monospace,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // The weighted spacer takes all remaining height, pinning the button row against
                // the bottom inset.
                Spacer(Modifier.weight(1f))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both gradient stops are the same 80% white, which gives a flat fill through
                    // the Brush-typed parameter.
                    QRPanelActionButton(
                        text = appLocalized("取消"),
                        foreground = SecondaryTextColor,
                        background = Brush.horizontalGradient(
                            listOf(Color.White.copy(alpha = 0.80f), Color.White.copy(alpha = 0.80f)),
                        ),
                        borderColor = BorderColor.copy(alpha = 0.08f),
                        onClick = onCancel,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.weight(1f),
                    )
                    // While isChecking is true the click is disabled, so repeated taps cannot fire
                    // onConfirm again. The button looks the same, because the helper has no
                    // disabled styling.
                    QRPanelActionButton(
                        text = appLocalized("完成支付"),
                        foreground = Color.White,
                        background = Brush.horizontalGradient(listOf(ActionStart, ActionEnd)),
                        borderColor = Color.Transparent,
                        onClick = onConfirm,
                        enabled = isChecking.not(),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * Modifier order matters here. The clip runs before background, so the fill is pill-shaped. The
 * clickable comes after the clip, so its ripple stays inside the pill. A caller's modifier, such
 * as the weight, is applied before the fixed 54dp height.
 */
@Composable
private fun QRPanelActionButton(
    text: String,
    foreground: Color,
    background: Brush,
    borderColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fontWeight: FontWeight = FontWeight.SemiBold,
) {
    Box(
        modifier = modifier
            .height(54.dp)
            .clip(CircleShape)
            .background(background)
            .drawBehind {
                // A corner radius of half the height (27dp at 54dp) matches the CircleShape ends.
                // When borderColor is Transparent, as on the confirm button, no outline shows.
                drawRoundRect(
                    color = borderColor,
                    cornerRadius = CornerRadius(size.height / 2f, size.height / 2f),
                    style = Stroke(width = 1.dp.toPx()),
                )
            }
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = foreground,
            fontSize = 17.sp,
            fontWeight = fontWeight,
            lineHeight = 20.sp,
            maxLines = 1,
        )
    }
}

/**
 * Title and body text share one dark color. BorderColor is used only through alpha copies (0.18
 * and 0.08). ActionStart and ActionEnd form the confirm button's left-to-right gradient.
 */
private val TitleColor = Color(0xFF0D1729)
private val PrimaryTextColor = Color(0xFF0D1729)
private val SecondaryTextColor = Color(0xFF8E8E93)
private val BorderColor = Color.Black
private val ActionStart = Color(0xFF1461FF)
private val ActionEnd = Color(0xFF599EFF)
