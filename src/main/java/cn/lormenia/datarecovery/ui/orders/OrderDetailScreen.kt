/*
 * Renders the order detail page from state handed in by the caller: an order that may be absent, a
 * loading flag and an optional error message. Nothing here fetches data, and reloading is left to
 * the onRetry callback. When an order is present, OrderDetailContent stacks cards in a LazyColumn:
 * optional refresh and error rows, the status card, a label/value section built by orderInfoItems,
 * then refund and after-sales sections gated by hasRefundInfo and a non-empty services list.
 * Chinese source strings go through appLocalized when drawn, so DetailItem and refundMethodLabel
 * hold untranslated keys.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import cn.lormenia.datarecovery.ui.theme.*

@Composable
fun OrderDetailScreen(
    order: OrderItemDto?,
    isLoading: Boolean,
    errorMessage: String?,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SystemBackground)
            .statusBarsPadding()
    ) {
        OrderDetailTopBar(onBack)
        // Branch order matters: a present order wins even while loading or after an error, so a
        // refresh keeps the old content on screen and shows the spinner and error as inline rows
        // instead. For example, order set, isLoading true and errorMessage "timeout" gives the
        // content list with both rows above the status card.
        when {
            order != null -> OrderDetailContent(
                dto = order,
                isLoading = isLoading,
                errorMessage = errorMessage,
                onRetry = onRetry
            )
            // Reached only with no order, so the full-screen spinner covers the first load and
            // never hides content already shown.
            isLoading -> OrderDetailLoading()
            else -> OrderDetailEmptyError(errorMessage ?: appLocalized("订单详情加载失败"), onRetry)
        }
    }
}

@Composable
private fun OrderDetailTopBar(onBack: () -> Unit) {
    // The title is centred by contentAlignment while the back button is pinned to the start, so
    // the title stays centred however wide the button is.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(Color.White)
            .border(0.5.dp, Color.Black.copy(alpha = 0.08f)),
        contentAlignment = Alignment.Center
    ) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart), content = ComposableSingletonsOrderDetailScreen.backIcon)
        Text(
            text = appLocalized("订单详情"),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = TextPrimary
        )
    }
}

@Composable
private fun OrderDetailLoading() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = BluePrimary)
    }
}

@Composable
private fun OrderDetailEmptyError(message: String, onRetry: () -> Unit) {
    // Full-page fallback used only when there is no order and no load in progress. The caller's
    // message is shown, or a generic load-failure text when it is null.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Filled.Description, contentDescription = null, tint = TextTertiary.copy(alpha = 0.5f), modifier = Modifier.size(56.dp))
        Text(text = appLocalized(message), style = MaterialTheme.typography.bodyMedium, color = TextSecondary, modifier = Modifier.padding(top = 12.dp, bottom = 16.dp))
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = BluePrimary, contentColor = Color.White)
        ) { Text(appLocalized("重试")) }
    }
}

@Composable
private fun OrderDetailContent(
    dto: OrderItemDto,
    isLoading: Boolean,
    errorMessage: String?,
    onRetry: () -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Inline status rows come first so they sit above the cards, and a refresh does not push
        // the order content out of view.
        if (isLoading) item(content = ComposableSingletonsOrderDetailScreen.refreshingInlineMessage)
        if (errorMessage != null) item { OrderDetailInlineError(errorMessage, onRetry) }
        item { OrderStatusCard(dto) }
        item { DetailSection(title = appLocalized("订单信息"), items = orderInfoItems(dto)) }
        // The refund card appears for any refund evidence in hasRefundInfo. An ordinary paid order
        // with no refund fields skips it.
        if (dto.hasRefundInfo) item { RefundInfoSection(dto) }
        // A null or empty services list skips the after-sales card entirely, so it never renders a
        // title with no records.
        if (!dto.services.isNullOrEmpty()) item { AfterSalesDetailSection(dto.services) }
    }
}

/**
 * Compact spinner row with the same card background and radius as the inline error, so both read
 * as one strip above the cards.
 */
@Composable
fun OrderDetailInlineMessage(message: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, SmoothRoundedCornerShape(CardRadius))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = BluePrimary, strokeWidth = 2.dp)
        Text(text = message, style = MaterialTheme.typography.bodyMedium, color = TextSecondary, modifier = Modifier.padding(start = 10.dp))
    }
}

@Composable
private fun OrderDetailInlineError(message: String, onRetry: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, SmoothRoundedCornerShape(CardRadius))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the message all width left over after the retry button, so a long error
        // wraps instead of squeezing the button.
        Text(text = appLocalized(message), style = MaterialTheme.typography.bodyMedium, color = StatusCancelled, modifier = Modifier.weight(1f))
        Button(
            onClick = onRetry, modifier = Modifier.height(32.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BluePrimary, contentColor = Color.White),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
        ) { Text(appLocalized("重试"), style = MaterialTheme.typography.labelMedium) }
    }
}

@Composable
private fun OrderStatusCard(dto: OrderItemDto) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, SmoothRoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = appLocalized(dto.statusLabel),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = TextPrimary
            )
            // The weighted spacer pushes the price to the right edge, whatever the length of the
            // status label.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = dto.displayPrice.priceText(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = SystemBlue
            )
        }
        // Monospace and a single ellipsized line keep long order numbers on one row without
        // breaking the card height.
        Text(
            text = appLocalized("订单编号") + "：${dto.displayOrderNo}",
            fontSize = 13.sp,
            color = TextSecondary,
            fontFamily = FontFamily.Monospace,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 18.sp
        )
    }
}

@Composable
private fun DetailSection(title: String, items: List<DetailItem>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, SmoothRoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        Text(text = appLocalized(title), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = TextPrimary, modifier = Modifier.padding(bottom = 12.dp))
        // A divider goes only between rows, never after the last one. Four items give three
        // dividers, and an empty list shows just the title.
        items.forEachIndexed { index, item ->
            DetailRow(label = appLocalized(item.label), value = appLocalized(item.value))
            if (index < items.lastIndex) HorizontalDivider(thickness = 0.5.dp, color = Color.Black.copy(alpha = 0.06f), modifier = Modifier.padding(vertical = 12.dp))
        }
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text(text = label, style = MaterialTheme.typography.bodyMedium, color = TextSecondary, modifier = Modifier.padding(end = 12.dp))
        // The value takes the remaining width and is end-aligned, so labels of different lengths
        // still line values up on the right. Long values are cut after three lines.
        Text(text = value, style = MaterialTheme.typography.bodyMedium, color = TextPrimary, textAlign = TextAlign.End, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun RefundInfoSection(dto: OrderItemDto) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, SmoothRoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(text = appLocalized("退款信息"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = TextPrimary)
        // Locale.CHINA keeps the decimal point whatever the device locale, so 12.5 renders as
        // "¥12.50", as every other price does.
        dto.refundAmount?.let { DetailRow(label = appLocalized("退款金额"), value = String.format(Locale.CHINA, "¥%.2f", it)) }
        // Unlike the other rows, the method row is always drawn. A missing or empty method shows
        // "-" through refundMethodLabel.
        DetailRow(label = appLocalized("退款方式"), value = appLocalized(refundMethodLabel(dto.refundMethod)))
        // Optional text rows are skipped when null or blank, so an empty string from the API does
        // not produce a row with no value.
        dto.refundTransactionId?.takeIf { it.isNotBlank() }?.let { DetailRow(label = appLocalized("退款流水号"), value = it) }
        dto.refundCompletedAt?.takeIf { it.isNotBlank() }?.let { DetailRow(label = appLocalized("退款完成时间"), value = it.apiDateText()) }
        dto.refundRejectReason?.takeIf { it.isNotBlank() }?.let { DetailRow(label = appLocalized("驳回原因"), value = it) }
        dto.refundRemark?.takeIf { it.isNotBlank() }?.let { DetailRow(label = appLocalized("备注"), value = it) }
        // A non-blank effectiveRefundStatus overrides refundStatus. Effective "" with refundStatus
        // "refunded" still yields the completed banner, while both null yields no banner.
        val status = dto.effectiveRefundStatus?.takeIf { it.isNotBlank() } ?: dto.refundStatus
        val rejectReason = dto.refundRejectReason?.takeIf { it.isNotBlank() }
        if (status != null) {
            // Each known status maps to icon, message and tint. "approved" and "refunding" share
            // one in-progress banner. A rejection includes the reason when one is present, for
            // example "…：amount mismatch", and otherwise falls back to a generic rejected message.
            val banner = when (status) {
                "pending_review" -> Triple(Icons.Filled.Schedule, appLocalized("退款申请待审核，请等待客服处理"), StatusRefunding)
                "approved", "refunding" -> Triple(Icons.Filled.Schedule, appLocalized("退款处理中，预计1-3个工作日到账"), StatusRefunding)
                "refunded" -> Triple(Icons.Filled.CheckCircle, appLocalized("退款已完成"), StatusPaid)
                "rejected" -> Triple(
                    Icons.Filled.Cancel,
                    rejectReason?.let { appLocalized("退款申请已驳回") + "：$it" } ?: appLocalized("退款申请已驳回，暂不会到账"),
                    StatusCancelled
                )
                "refund_failed" -> Triple(Icons.Filled.WarningAmber, appLocalized("退款失败，请联系客服处理"), StatusCancelled)
                else -> null
            }
            // Unrecognised statuses map to null, so no banner is drawn and the rows above stand
            // alone.
            if (banner != null) {
                val (icon, text, color) = banner
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
                        .padding(10.dp)
                ) {
                    Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(16.dp))
                    Text(text = text, fontSize = 13.sp, color = color)
                }
            }
        }
    }
}

@Composable
private fun AfterSalesDetailSection(services: List<ServiceRequestItemDto>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, SmoothRoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = appLocalized("售后记录"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = TextPrimary)
        services.forEachIndexed { index, service ->
            ServiceDetailItem(service)
            // As in DetailSection, dividers separate records, so a single service shows none.
            if (index < services.lastIndex) HorizontalDivider(thickness = 0.5.dp, color = Color.Black.copy(alpha = 0.06f))
        }
    }
}

@Composable
private fun ServiceDetailItem(dto: ServiceRequestItemDto) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = appLocalized(dto.typeLabel),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .background(if (dto.type == "refund") StatusCancelled else StatusRefunding, RoundedCornerShape(50))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
            Text(text = appLocalized(dto.statusLabel), style = MaterialTheme.typography.labelMedium, color = TextSecondary, modifier = Modifier.padding(start = 8.dp))
        }
        dto.content?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, style = MaterialTheme.typography.bodyMedium, color = TextSecondary)
        }
        // The reply text is prefixed and coloured by status: "rejected" shows it as a rejection
        // reason in the cancelled colour, and any other status shows it as a reply in the paid
        // colour.
        dto.result?.takeIf { it.isNotBlank() }?.let { result ->
            Text(
                text = if (dto.status == "rejected") appLocalized("驳回原因") + "：$result" else appLocalized("回复") + "：$result",
                style = MaterialTheme.typography.bodyMedium,
                color = if (dto.status == "rejected") StatusCancelled else StatusPaid
            )
        }
        // The image strip is drawn only when there are URLs, so records without attachments add no
        // empty row or spacing.
        if (dto.imageUrls.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A horizontal LazyRow can sit inside the vertical LazyColumn item because it
                // scrolls on the other axis, and it lets many images scroll sideways.
                items(dto.imageUrls) { ServiceImageItem(it) }
            }
        }
    }
}

/**
 * Holds untranslated keys and raw values. DetailSection localizes both when it draws the row.
 */
private data class DetailItem(val label: String, val value: String)

/**
 * The fixed order of this list sets the row order of the order-info card. Both timestamps go
 * through apiDateText before display.
 */
private fun orderInfoItems(dto: OrderItemDto): List<DetailItem> = listOf(
    DetailItem(label = "项目", value = dto.displayTitle),
    DetailItem(label = "类型", value = dto.displayType),
    DetailItem(label = "创建时间", value = dto.createdAt.apiDateText()),
    DetailItem(label = "支付时间", value = dto.paidAt.apiDateText())
)

/**
 * True when any single refund signal exists: a non-blank refund status or effective status, an
 * order status of "refunding" or "refunded", an amount, a reason, or a completion time. For
 * example, refundAmount 0.0 alone is enough, because only null counts as absent.
 */
private val OrderItemDto.hasRefundInfo: Boolean
    get() = refundStatus.isNullOrBlank().not() ||
        effectiveRefundStatus.isNullOrBlank().not() ||
        statusKey in setOf("refunding", "refunded") ||
        refundAmount != null ||
        refundReason.isNullOrBlank().not() ||
        refundCompletedAt.isNullOrBlank().not()

/**
 * Known codes map to localizable labels, and empty or null become "-". Any other code is returned
 * as is, so "wallet" is shown as "wallet" after appLocalized.
 */
private fun refundMethodLabel(method: String?): String = when (method) {
    "original" -> "原路退回"
    "manual" -> "手动退款"
    "" -> "-"
    null -> "-"
    else -> method
}

/**
 * The preview passes no order and isLoading true, so it exercises only the full-screen spinner
 * branch.
 */
@Preview(showBackground = true)
@Composable
private fun OrderDetailScreenPreview() {
    JifengDataRecoveryTheme {
        OrderDetailScreen(order = null, isLoading = true, errorMessage = null, onBack = {}, onRetry = {})
    }
}
