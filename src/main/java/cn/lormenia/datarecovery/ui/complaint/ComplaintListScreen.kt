/*
 * Shows a user's after-sale records, meaning complaints and refund requests, as a pull-to-refresh
 * list of cards over a blue gradient. The screen collects state from ComplaintListViewModel and
 * asks it to refresh on entry, on retry and on pull. It then picks one of three views from that
 * state: a full-screen spinner, an empty or error panel, or the list. Each card draws one record's
 * header, its linked order, its content text, thumbnails and a result block. Tapping a thumbnail
 * stores a normalized URL in screen-level state, and that opens a full-screen preview dialog until
 * it is closed.
 */
package cn.lormenia.datarecovery.ui.complaint

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import cn.lormenia.datarecovery.data.order.ServiceRequestOrderDto
import cn.lormenia.datarecovery.data.order.orderDateText
import cn.lormenia.datarecovery.data.order.orderPriceText
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.BlueLight
import cn.lormenia.datarecovery.ui.theme.BluePale
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.StatusCancelled
import cn.lormenia.datarecovery.ui.theme.StatusRefunding
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import cn.lormenia.datarecovery.ui.theme.WeChatGreen

/**
 * Card background at 94% opacity, so the gradient behind shows faintly through each card.
 */
private val ComplaintListCardFill = Color.White.copy(alpha = 0.94f)

/**
 * Tinted background for the record's content text block.
 */
private val ComplaintListSoftFill = Color(0xFFF0F5FF).copy(alpha = 0.72f)

/**
 * Used both for the order block and as the placeholder background behind each thumbnail while it
 * loads.
 */
private val ComplaintListOrderFill = Color(0xFFEDF5FF)

/**
 * Applied as both ambient and spot shadow colour on every card.
 */
private val ComplaintListShadow = Color(0xFF1F4794).copy(alpha = 0.08f)

/**
 * Accent colour for records whose type is "complaint". It tints the header icon and its circle.
 */
private val ComplaintListOrange = Color(0xFFFF9500)

/**
 * The ExperimentalMaterial3Api opt-in is needed for PullToRefreshBox. The authorization header and
 * guest id are passed to every refresh call unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComplaintListScreen(
    authorizationHeader: String?,
    guestId: String? = null,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ComplaintListViewModel = viewModel(),
) {
    // collectAsState recomposes the screen on each new state the view model emits.
    val state by viewModel.uiState.collectAsState()
    // Holds the already-normalized URL of the image being previewed; null means no dialog. Because
    // it uses remember rather than rememberSaveable, an open preview does not survive a
    // configuration change.
    var previewUrl by remember { mutableStateOf<String?>(null) }

    // Runs on first composition and again whenever either key changes. A key change cancels the
    // previous effect before refreshing with the new credentials.
    LaunchedEffect(authorizationHeader, guestId) {
        viewModel.refresh(authorizationHeader, guestId)
    }

    // The gradient and status-bar padding sit on the outer Box so that all three content states
    // share them.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BluePrimary, BlueLight, BluePale)))
            .statusBarsPadding(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            ComplaintListNavigationBar(onBack = onBack)

            // Branch order matters. The spinner shows only when loading with nothing to show. With
            // records already present, a load falls through to the list, where the pull indicator
            // shows progress instead. For example, isLoading true with three records keeps the
            // list visible.
            when {
                state.isLoading && state.records.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = Color.White)
                    }
                }

                // Reached when not loading and the list is empty. errorMessage then decides
                // whether this is a plain empty state or a failure with a retry button.
                state.records.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        ComplaintListEmptyState(
                            message = state.errorMessage,
                            onRetry = { viewModel.refresh(authorizationHeader, guestId) },
                        )
                    }
                }

                else -> {
                    // isRefreshing is bound to the view model's loading flag, so the pull
                    // indicator stays visible until the view model clears isLoading.
                    PullToRefreshBox(
                        isRefreshing = state.isLoading,
                        onRefresh = { viewModel.refresh(authorizationHeader, guestId) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    ) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 40.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // stableId keys keep each card's identity across refreshes. LazyColumn
                            // requires these keys to be unique within the list. The card passes
                            // the raw URL out, and it is normalized here before it reaches the
                            // preview.
                            items(
                                state.records,
                                key = { it.stableId },
                            ) { record ->
                                AfterSaleRecordCard(
                                    item = record,
                                    onPreviewImage = { previewUrl = normalizeAfterSaleImageUrl(it) },
                                )
                            }
                        }
                    }
                }
            }
        }

        // The preview loads the same normalized URL as the thumbnails.
        previewUrl?.let { url ->
            AfterSaleRecordImagePreview(url = url, onClose = { previewUrl = null })
        }
    }
}

/**
 * A 54dp bar holding a back button and a centred title.
 */
@Composable
private fun ComplaintListNavigationBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .size(40.dp)
                .background(Color.White.copy(alpha = 0.16f), CircleShape),
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                tint = Color.White,
            )
        }
        // The two equal-weight spacers centre the title between the back button and the 40dp box
        // on the right.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = "售后记录".appLocalized(),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.weight(1f))
        // An empty box of the same size as the back button, so the title stays centred on the
        // screen.
        Box(modifier = Modifier.size(40.dp))
    }
}

@Composable
private fun ComplaintListEmptyState(
    message: String?,
    onRetry: () -> Unit,
) {
    // A null or blank message falls back to the placeholder text. For example, "  " shows
    // "暂无售后记录". A non-blank server message is shown after passing through appLocalized.
    val displayMessage = message?.takeIf { it.isNotBlank() } ?: "暂无售后记录"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(18.dp))
            .padding(horizontal = 20.dp, vertical = 34.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .background(Color.White.copy(alpha = 0.16f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.AccessTime,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Color.White,
            )
        }
        Text(
            text = displayMessage.appLocalized(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Text(
            text = "查看投诉、退款申请处理进度".appLocalized(),
            color = Color.White.copy(alpha = 0.78f),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        // The retry button appears only for a real, non-blank message, so the plain empty
        // placeholder has no button.
        if (!message.isNullOrBlank()) {
            Button(
                onClick = onRetry,
                shape = SmoothRoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = BluePrimary,
                ),
            ) {
                Text("重试".appLocalized())
            }
        }
    }
}

/**
 * Internal, so other screens in the module can reuse it. It reads the service record from
 * item.service and hands raw image URLs to onPreviewImage.
 */
@Composable
internal fun AfterSaleRecordCard(
    item: AfterSaleRecordItem,
    onPreviewImage: (String) -> Unit,
) {
    val record = item.service

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 12.dp,
                shape = SmoothRoundedCornerShape(16.dp),
                ambientColor = ComplaintListShadow,
                spotColor = ComplaintListShadow,
            )
            .background(ComplaintListCardFill, SmoothRoundedCornerShape(16.dp))
            .border(
                BorderStroke(0.5.dp, Color.White.copy(alpha = 0.35f)),
                SmoothRoundedCornerShape(16.dp),
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AfterSaleRecordHeader(record = record)

        // The order embedded in the service record wins over the item-level order. When both are
        // null the order block is omitted entirely.
        val order = record.order ?: item.order
        order?.let { AfterSaleRecordOrderBlock(order = it) }

        // Null or blank content is shown as "-" so the block keeps its height.
        Text(
            text = record.content?.takeIf { it.isNotBlank() } ?: "-",
            modifier = Modifier
                .fillMaxWidth()
                .background(ComplaintListSoftFill, SmoothRoundedCornerShape(12.dp))
                .padding(12.dp),
            color = TextPrimary,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )

        // The thumbnail row is skipped when there are no images. Otherwise it scrolls
        // horizontally, so any number of 72dp thumbnails fit.
        if (record.imageUrls.isNotEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each thumbnail loads the normalized URL, but the click passes the untrimmed raw
                // URL. The screen normalizes it again before the preview loads it.
                record.imageUrls.forEach { rawUrl ->
                    AsyncImage(
                        model = normalizeAfterSaleImageUrl(rawUrl),
                        contentDescription = null,
                        modifier = Modifier
                            .size(72.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(ComplaintListOrderFill)
                            .border(
                                BorderStroke(0.6.dp, Color.Black.copy(alpha = 0.06f)),
                                RoundedCornerShape(10.dp),
                            )
                            .clickable { onPreviewImage(rawUrl) },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }

        // The result block appears only when result or reply has non-blank text. A status of
        // exactly "rejected" switches it to the rejection style.
        getDisplayResult(record)?.let { displayResult ->
            AfterSaleRecordResultBlock(text = displayResult, isRejected = record.status == "rejected")
        }
    }
}

@Composable
private fun AfterSaleRecordHeader(record: ServiceRequestItemDto) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // One colour drives both the icon tint and its 12% alpha circle, so type icon and circle
        // always match.
        val typeColor = recordTypeColor(record)
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(typeColor.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = recordTypeIcon(record),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = typeColor,
            )
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = record.typeLabel.appLocalized(),
                color = TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = record.createdAt.orderDateText(),
                color = TextSecondary,
                fontSize = 12.sp,
            )
        }
        AfterSaleStatusBadge(record = record)
    }
}

@Composable
private fun AfterSaleStatusBadge(record: ServiceRequestItemDto) {
    // The badge text comes from statusLabel, but its colour comes from the raw status code. The
    // two are mapped independently.
    val statusColor = recordStatusColor(record)
    Text(
        text = record.statusLabel.appLocalized(),
        modifier = Modifier
            .height(28.dp)
            .background(statusColor.copy(alpha = 0.1f), RoundedCornerShape(14.dp))
            .border(BorderStroke(0.8.dp, statusColor.copy(alpha = 0.24f)), RoundedCornerShape(14.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = statusColor,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Shows the linked order's number, title and paid amount.
 */
@Composable
private fun AfterSaleRecordOrderBlock(order: ServiceRequestOrderDto) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ComplaintListOrderFill, SmoothRoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The number is trimmed first, so null, empty or whitespace-only values hide the row. For
        // example, "  " shows no order-number line.
        order.orderNo?.trim()?.takeIf { it.isNotEmpty() }?.let { orderNo ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.Description,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = BluePrimary,
                )
                // Single line with an ellipsis, so a long order number cannot wrap the block.
                Text(
                    text = "订单号".appLocalized() + "：" + orderNo,
                    color = TextPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // Both pills take weight 1, so the title and the amount split the row width evenly.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AfterSaleRecordInfoPill(
                label = "项目".appLocalized(),
                value = order.title?.takeIf { it.isNotBlank() } ?: "-",
            )
            AfterSaleRecordInfoPill(
                label = "支付金额".appLocalized(),
                value = order.price?.orderPriceText() ?: "-",
            )
        }
    }
}

/**
 * Declared on RowScope so that weight(1f) is available. It can only be called inside a Row, as the
 * order block does.
 */
@Composable
private fun RowScope.AfterSaleRecordInfoPill(
    label: String,
    value: String,
) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(
            text = label,
            color = TextSecondary,
            fontSize = 11.sp,
        )
        // Values wrap to at most two lines, then end with an ellipsis.
        Text(
            text = value,
            color = TextPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shows the handling result, styled as a rejection reason when isRejected is true.
 */
@Composable
private fun AfterSaleRecordResultBlock(
    text: String,
    isRejected: Boolean,
) {
    // Rejection uses StatusCancelled for the icon, title and body text. Otherwise the icon and
    // title are BluePrimary and the body is TextPrimary.
    val color = if (isRejected) StatusCancelled else BluePrimary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = if (isRejected) 0.07f else 0.08f), RoundedCornerShape(10.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = if (isRejected) Icons.Filled.Error else Icons.AutoMirrored.Filled.Chat,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(15.dp),
            tint = color,
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The heading reads "驳回原因" for rejections and "处理结果" for all other statuses.
            Text(
                text = if (isRejected) "驳回原因".appLocalized() else "处理结果".appLocalized(),
                color = color,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = text,
                color = if (isRejected) StatusCancelled else TextPrimary,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}

/**
 * A full-screen black dialog that shows one image. Setting usePlatformDefaultWidth to false lets
 * fillMaxSize span the whole window width instead of the default dialog width.
 */
@Composable
private fun AfterSaleRecordImagePreview(
    url: String,
    onClose: () -> Unit,
) {
    // The back or outside dismissal and the close button both call onClose, which clears
    // previewUrl and removes the dialog.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
        ) {
            // Fit scaling keeps the whole image visible, unlike the cropped thumbnails.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp),
                contentScale = ContentScale.Fit,
            )
            // The close button is pinned to the top-right corner, on top of the image because it
            // is drawn after it.
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 18.dp, end = 18.dp)
                    .size(42.dp)
                    .background(Color.White.copy(alpha = 0.18f), CircleShape),
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * Result is preferred over reply. Only a non-blank value is taken and then trimmed. For example,
 * result " " with reply " ok " gives "ok". When both are null or blank it returns null and no
 * result block is drawn.
 */
private fun getDisplayResult(record: ServiceRequestItemDto): String? {
    return listOf(record.result, record.reply)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
}

/**
 * An unknown or null type falls back to BluePrimary, so new types still render.
 */
private fun recordTypeColor(record: ServiceRequestItemDto): Color {
    return when (record.type) {
        "refund" -> StatusCancelled
        "complaint" -> ComplaintListOrange
        else -> BluePrimary
    }
}

/**
 * Icons follow the same type codes as recordTypeColor. Anything other than "refund" or "complaint"
 * gets the document icon.
 */
private fun recordTypeIcon(record: ServiceRequestItemDto): ImageVector {
    return when (record.type) {
        "refund" -> Icons.Filled.Paid
        "complaint" -> Icons.Filled.Feedback
        else -> Icons.Filled.Description
    }
}

/**
 * Maps four known status codes to colours. Any other or null status is drawn in TextTertiary.
 */
private fun recordStatusColor(record: ServiceRequestItemDto): Color {
    return when (record.status) {
        "pending" -> StatusRefunding
        "processing" -> BluePrimary
        "resolved" -> WeChatGreen
        "rejected" -> StatusCancelled
        else -> TextTertiary
    }
}

// Rebases any path containing "/uploads/" onto the image host; other URLs are only trimmed.
internal fun normalizeAfterSaleImageUrl(url: String): String {
    // Whitespace around the URL is removed in every case, including the early return.
    val trimmed = url.trim()
    // Only the first "/uploads/" occurrence counts. Everything before it, including any original
    // scheme and host, is discarded.
    val uploadIndex = trimmed.indexOf("/uploads/")
    // A URL without "/uploads/" is returned trimmed but otherwise unchanged, even if it is
    // relative.
    if (uploadIndex < 0) return trimmed
    // The trailing slash must be stripped before "/api", or the second removeSuffix would not
    // match and "/api" would stay in the base. For an API base URL both steps leave only the
    // scheme and host.
    val baseUrl = AFTER_SALE_IMAGE_BASE_URL.removeSuffix("/").removeSuffix("/api")
    // For example, with a base ending in "/api/" and an input ending in "/files/uploads/a.png",
    // the result is the base without "/api/" followed by "/uploads/a.png". The base URL is read on
    // each call.
    return baseUrl + trimmed.substring(uploadIndex)
}

// Uploads are served by the backend the app talks to.
private val AFTER_SALE_IMAGE_BASE_URL: String get() = ApiClient.baseUrl
