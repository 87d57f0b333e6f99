package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.ui.payment.BrandedQRCodePaymentPanel
import cn.lormenia.datarecovery.ui.theme.AlipayBlue
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import cn.lormenia.datarecovery.ui.theme.WeChatPayGreen
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape

/**
 * Full-screen payment dialog. The order summary is always shown. Below it goes either the QR panel
 * or the payment method list, never both.
 */
@Composable
fun PaymentMethodSheet(
    order: OrderItemDto,
    actions: List<PaymentAction>,
    isLoading: Boolean,
    isSubmitting: Boolean,
    qrPayment: QRPaymentState?,
    isQrPaymentChecking: Boolean,
    processingAction: PaymentAction?,
    errorMessage: String?,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onCancelQrPayment: () -> Unit,
    onConfirmQrPayment: () -> Unit,
    onActionSelected: (PaymentAction) -> Unit,
) {
    // Turning off the platform default width lets the dialog content span the full screen width
    // instead of the platform's narrower dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(HomeGradientColors))
        ) {
            // Insets are applied inside the gradient Box, so the background stays unpadded while
            // the bar and content keep clear of the status and navigation bars.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding(),
            ) {
                PaymentNavigationBar(onDismiss)
                // The card area scrolls, but the navigation bar above it stays fixed.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp)
                        .padding(top = 12.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    PaymentOrderSummaryCard(order)
                    // A pending QR payment takes precedence. While qrPayment is non-null, the
                    // loading, error and empty states are hidden, whatever isLoading, errorMessage
                    // or actions hold.
                    if (qrPayment != null) {
                        PaymentQRCodePanel(
                            qrPayment = qrPayment,
                            isChecking = isQrPaymentChecking,
                            onCancel = onCancelQrPayment,
                            onConfirm = onConfirmQrPayment,
                        )
                    } else {
                        PaymentSheetContent(
                            actions = actions,
                            isLoading = isLoading,
                            isSubmitting = isSubmitting,
                            processingAction = processingAction,
                            errorMessage = errorMessage,
                            onRetry = onRetry,
                            onActionSelected = onActionSelected,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PaymentNavigationBar(onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = onClose,
            modifier = Modifier
                .size(34.dp)
                .background(Color.White.copy(alpha = 0.20f), RoundedCornerShape(17.dp)),
        ) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = appLocalized("关闭"),
                modifier = Modifier.size(18.dp),
            )
        }
        // The two weighted spacers center the title between the close button and the 34dp
        // placeholder at the end.
        Spacer(Modifier.weight(1f))
        Text(
            text = appLocalized("订单支付"),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 24.sp,
        )
        Spacer(Modifier.weight(1f))
        // This empty box matches the close button's width. Removing it moves the title 17dp off
        // center.
        Box(modifier = Modifier.size(34.dp))
    }
}

@Composable
private fun PaymentOrderSummaryCard(dto: OrderItemDto) {
    // The card background is applied before the padding, so the shadow and white fill also cover
    // the 18dp padding.
    Column(
        modifier = paymentCardBackground(Modifier.fillMaxWidth())
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = appLocalized("待支付金额"),
                    color = TextTertiary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                )
                // The amount is limited to one line at 36sp. A long price text is ellipsized
                // rather than wrapped.
                Text(
                    text = dto.displayPrice.priceText(),
                    color = TextPrimary,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 42.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .background(BluePrimary.copy(alpha = 0.10f), SmoothRoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // This icon is decorative, so it has no content description.
                Icon(
                    imageVector = Icons.Filled.CreditCard,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = BluePrimary,
                )
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = Color.Black.copy(alpha = 0.08f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = appLocalized("订单号"),
                color = TextTertiary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
            Spacer(Modifier.weight(1f))
            // The order number is one monospace line and is ellipsized when it does not fit beside
            // the label.
            Text(
                text = dto.displayOrderNo,
                color = TextPrimary.copy(alpha = 0.72f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace,
                lineHeight = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun PaymentSheetContent(
    actions: List<PaymentAction>,
    isLoading: Boolean,
    isSubmitting: Boolean,
    processingAction: PaymentAction?,
    errorMessage: String?,
    onRetry: () -> Unit,
    onActionSelected: (PaymentAction) -> Unit,
) {
    Column(
        modifier = paymentCardBackground(Modifier.fillMaxWidth()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        Text(
            text = appLocalized("选择支付方式"),
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 22.sp,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        // Branch order sets priority. Loading beats an error, and an error beats an empty list. An
        // errorMessage hides the actions even when the list is non-empty.
        when {
            isLoading -> PaymentLoading()
            errorMessage != null -> PaymentError(errorMessage = errorMessage, onRetry = onRetry)
            actions.isEmpty() -> PaymentEmpty()
            else -> {
                actions.forEachIndexed { index, action ->
                    PaymentActionRow(
                        action = action,
                        isSubmitting = isSubmitting,
                        isProcessing = processingAction == action,
                        onClick = { onActionSelected(action) },
                    )
                    // Dividers go only between rows, never after the last. The 56dp start inset
                    // begins the line past the 44dp icon.
                    if (index < actions.lastIndex) {
                        HorizontalDivider(
                            modifier = Modifier.padding(start = 56.dp),
                            thickness = 0.5.dp,
                            color = Color.Black.copy(alpha = 0.12f),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PaymentLoading() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 22.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
            color = BluePrimary,
        )
        Text(
            text = appLocalized("正在加载支付方式"),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(start = 10.dp),
        )
    }
}

@Composable
private fun PaymentError(errorMessage: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The error text goes through appLocalized in the same way as the fixed labels.
        Text(
            text = appLocalized(errorMessage),
            color = Color(0xFFFF9500),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
        TextButton(onClick = onRetry) {
            Text(appLocalized("重新加载"), color = BluePrimary, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun PaymentEmpty() {
    Text(
        text = appLocalized("暂无可用支付方式，请联系管理员"),
        color = TextTertiary,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
    )
}

@Composable
private fun PaymentActionRow(
    action: PaymentAction,
    isSubmitting: Boolean,
    isProcessing: Boolean,
    onClick: () -> Unit,
) {
    // Icon and tint depend only on the action kind. Title and subtitle come from the action
    // itself.
    val presentation = action.presentation()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isSubmitting, onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(presentation.color.copy(alpha = 0.10f), SmoothRoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon's content description repeats the title, because the icon is the row's
            // leading visual.
            Icon(
                imageVector = presentation.icon,
                contentDescription = appLocalized(action.title),
                modifier = Modifier.size(22.dp),
                tint = presentation.color,
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 14.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(
                text = appLocalized(action.title),
                color = TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 22.sp,
            )
            Text(
                text = appLocalized(action.subtitle),
                color = TextSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        if (isProcessing) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = presentation.color,
            )
        } else {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = TextTertiary.copy(alpha = 0.45f),
            )
        }
    }
}

/**
 * This when has no else branch, so it must cover every PaymentAction. A new action fails to
 * compile until it gets a branch here.
 */
@Composable
private fun PaymentAction.presentation(): PaymentActionPresentation {
    return when (this) {
        PaymentAction.WeChatNative -> PaymentActionPresentation(
            icon = Icons.Filled.QrCode2,
            color = WeChatPayGreen,
        )
        PaymentAction.WeChatApp -> PaymentActionPresentation(
            icon = Icons.Filled.ChatBubble,
            color = WeChatPayGreen,
        )
        PaymentAction.AlipayApp -> PaymentActionPresentation(
            icon = Icons.Filled.AccountBalanceWallet,
            color = AlipayBlue,
        )
        PaymentAction.AlipayQRCode -> PaymentActionPresentation(
            icon = Icons.Filled.QrCode2,
            color = AlipayBlue,
        )
    }
}

/**
 * The shadow is applied before the background, so it is drawn beneath the white fill. Both use the
 * same 16dp shape so the outlines match.
 */
private fun paymentCardBackground(modifier: Modifier): Modifier {
    return modifier
        .shadow(
            elevation = 8.dp,
            shape = SmoothRoundedCornerShape(16.dp),
            ambientColor = Color.Black.copy(alpha = 0.06f),
            spotColor = Color.Black.copy(alpha = 0.06f),
        )
        .background(Color.White, SmoothRoundedCornerShape(16.dp))
}

/**
 * The arguments are passed by position, so their order must match BrandedQRCodePaymentPanel's
 * parameters. onCancel and onConfirm share the type () -> Unit, so swapping them would still
 * compile but wire the buttons the wrong way round.
 */
@Composable
private fun PaymentQRCodePanel(
    qrPayment: QRPaymentState,
    isChecking: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    BrandedQRCodePaymentPanel(
        qrPayment.qrText,
        qrPayment.orderNo,
        isChecking,
        onCancel,
        onConfirm,
    )
}
