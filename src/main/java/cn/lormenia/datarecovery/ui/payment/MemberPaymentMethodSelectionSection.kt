/*
 * Renders the member payment-method card and the QR-code payment dialog. The public section
 * composable holds no state of its own. Loading, error, selection, submission and the in-flight
 * action all arrive as arguments, and taps go back out through onSelectAction. From these flags it
 * shows exactly one body: a spinner, an error with a reload button, an empty notice, or the list
 * of method rows. Each row gets its label and colour from its PaymentAction via
 * memberPaymentPresentation, and draws its icon and trailing indicator from the same action and
 * flags. The dialog places the QR panel inside a full-screen scrim and sends every dismissal to
 * onCancel.
 */
package cn.lormenia.datarecovery.ui.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import cn.lormenia.datarecovery.R
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.payment.PaymentAction
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.StatusCancelled
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import cn.lormenia.datarecovery.ui.theme.WeChatGreen

/**
 * Row visuals change only when the caller updates selectedAction, processingAction or the flags
 * after onSelectAction fires, because nothing here remembers a tap.
 */
@Composable
fun MemberPaymentMethodSelectionSection(
    actions: List<PaymentAction>,
    selectedAction: PaymentAction?,
    isLoading: Boolean,
    isSubmitting: Boolean,
    processingAction: PaymentAction?,
    errorMessage: String?,
    onRetry: () -> Unit,
    onSelectAction: (PaymentAction) -> Unit,
    modifier: Modifier = Modifier
) {
    MemberPaymentSectionSurface(modifier = modifier) {
        Column(
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.member_center_payment),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    contentScale = ContentScale.Fit
                )
                Text(
                    text = appLocalized("支付方式"),
                    modifier = Modifier.padding(start = 8.dp),
                    color = Color(0xFF0D2447),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            when {
                // The branches are tested in order, so loading beats an error and an error beats
                // an empty list. For example, isLoading = true with errorMessage set shows only
                // the spinner, and the rows appear only once both are cleared.
                isLoading -> MemberPaymentLoadingRow()
                errorMessage != null -> MemberPaymentErrorBlock(
                    message = errorMessage,
                    onRetry = onRetry
                )
                // This branch is reached only when loading has finished without an error, so the
                // notice covers an empty list that arrived normally, not a failed fetch.
                actions.isEmpty() -> Text(
                    text = appLocalized("暂无可用支付方式，请联系管理员"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 14.dp),
                    color = StatusCancelled,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                else -> Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Selection and processing are matched by equality against each action, so
                    // only rows equal to those values are highlighted. The single isSubmitting
                    // flag goes to every row, so all rows are disabled together.
                    actions.forEach { action ->
                        MemberPaymentMethodRow(
                            action = action,
                            isSelected = selectedAction == action,
                            isSubmitting = isSubmitting,
                            isProcessing = processingAction == action,
                            onClick = { onSelectAction(action) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * This is a thin wrapper with no state. Checking state and both callbacks pass straight to
 * BrandedQRCodePaymentPanel, and a dismiss request such as back navigation calls the same onCancel
 * the panel receives.
 */
@Composable
fun MemberQRCodePaymentDialog(
    qrText: String,
    orderNo: String,
    isChecking: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the content span the whole window, so the Box below can
    // draw its own 46% black scrim edge to edge and keep 28dp side margins around the panel.
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.46f))
                .padding(horizontal = 28.dp),
            contentAlignment = Alignment.Center
        ) {
            BrandedQRCodePaymentPanel(
                qrText = qrText,
                orderNo = orderNo,
                isChecking = isChecking,
                onCancel = onCancel,
                onConfirm = onConfirm
            )
        }
    }
}

@Composable
private fun MemberPaymentSectionSurface(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 18.dp,
                shape = RoundedCornerShape(22.dp),
                ambientColor = Color(0xFF1F5CC7).copy(alpha = 0.08f),
                spotColor = Color(0xFF1F5CC7).copy(alpha = 0.08f)
            )
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White.copy(alpha = 0.72f))
            .border(1.dp, Color.White.copy(alpha = 0.72f), RoundedCornerShape(22.dp))
            .padding(18.dp),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

@Composable
private fun MemberPaymentLoadingRow() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = BluePrimary,
            strokeWidth = 2.dp
        )
        Text(
            text = appLocalized("支付方式加载中，请稍后再试"),
            modifier = Modifier.padding(start = 10.dp),
            color = TextSecondary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
private fun MemberPaymentErrorBlock(
    message: String,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The caller's errorMessage is handed to appLocalized unchanged and shown in the
        // cancelled-status colour, so this block does no rewording of its own.
        Text(
            text = appLocalized(message),
            modifier = Modifier.fillMaxWidth(),
            color = StatusCancelled,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
        // The button only invokes onRetry. It does not clear the error, so the block stays until
        // the caller resets errorMessage.
        TextButton(
            onClick = onRetry,
            content = reloadButtonContent
        )
    }
}

/**
 * One tappable 56dp row. The presentation lookup supplies both the label key and the accent colour
 * shared by the icon tile and the processing spinner.
 */
@Composable
private fun MemberPaymentMethodRow(
    action: PaymentAction,
    isSelected: Boolean,
    isSubmitting: Boolean,
    isProcessing: Boolean,
    onClick: () -> Unit
) {
    val presentation = action.memberPaymentPresentation()
    // clip comes before background, border and clickable, so the fill, outline and ripple all
    // follow the 14dp corners. padding comes after clickable, so the padded edges still respond to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(
                if (isSelected) Color(0xFFEBF7FF) else Color.White.copy(alpha = 0.72f)
            )
            .border(
                width = 1.dp,
                color = if (isSelected) {
                    BluePrimary.copy(alpha = 0.45f)
                } else {
                    Color.White.copy(alpha = 0.68f)
                },
                shape = RoundedCornerShape(14.dp)
            )
            .clickable(
                enabled = !isSubmitting,
                onClick = onClick
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MemberPaymentMethodIcon(
            action = action,
            color = presentation.color
        )
        // weight(1f) makes the label take all the free width, which pushes the trailing indicator
        // to the row's end whatever the label length.
        Text(
            text = appLocalized(presentation.label),
            modifier = Modifier.weight(1f),
            color = TextPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium
        )
        // While this row's action is processing, a spinner in the method's colour takes the
        // indicator's slot. Both fit well inside the fixed 56dp height, so the row never resizes.
        if (isProcessing) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = presentation.color,
                strokeWidth = 2.dp
            )
        } else {
            MemberPaymentSelectionIndicator(isSelected = isSelected)
        }
    }
}

@Composable
private fun MemberPaymentMethodIcon(
    action: PaymentAction,
    color: Color
) {
    Box(
        modifier = Modifier
            .size(38.dp)
            .background(color, RoundedCornerShape(9.dp)),
        contentAlignment = Alignment.Center
    ) {
        // Both Alipay actions share the same white glyph tile. The two WeChat actions differ only
        // in their vector icon, and the tile colour comes from the caller.
        when (action) {
            PaymentAction.AlipayApp,
            PaymentAction.AlipayQRCode -> Text(
                text = "支",
                color = Color.White,
                fontSize = 23.sp,
                fontWeight = FontWeight.Bold
            )
            PaymentAction.WeChatApp -> Icon(
                imageVector = Icons.Filled.AccountBalanceWallet,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
            PaymentAction.WeChatNative -> Icon(
                imageVector = Icons.Filled.QrCode2,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * Both states draw a 25dp circle, so swapping the filled check for the hollow ring never shifts
 * the row's layout.
 */
@Composable
private fun MemberPaymentSelectionIndicator(isSelected: Boolean) {
    if (isSelected) {
        Box(
            modifier = Modifier
                .size(25.dp)
                .background(BluePrimary, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color.White
            )
        }
    } else {
        Box(
            modifier = Modifier
                .size(25.dp)
                .border(2.5.dp, TextTertiary.copy(alpha = 0.28f), CircleShape)
        )
    }
}

/**
 * This when is an expression with no else branch, so it must cover every PaymentAction, and adding
 * a value stops compilation until it is mapped here. Alipay actions share BluePrimary and WeChat
 * actions share WeChatGreen; they differ only by label key.
 */
private fun PaymentAction.memberPaymentPresentation(): MemberPaymentPresentation = when (this) {
    PaymentAction.AlipayApp -> MemberPaymentPresentation("支付宝支付", BluePrimary)
    PaymentAction.AlipayQRCode -> MemberPaymentPresentation("支付宝扫码", BluePrimary)
    PaymentAction.WeChatApp -> MemberPaymentPresentation("微信支付", WeChatGreen)
    PaymentAction.WeChatNative -> MemberPaymentPresentation("微信扫码", WeChatGreen)
}

/**
 * Typed as a RowScope lambda so it can be passed directly as TextButton content. Internal
 * visibility lets other files in the module reuse the same reload label.
 */
internal val reloadButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        appLocalized("重新加载"),
        color = BluePrimary,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}
