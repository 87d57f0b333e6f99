/*
 * Lays out the after-sale form and its overlays: an order picker, a full-screen image preview and
 * a message alert, all reading one uiState from ComplaintRefundViewModel. Every input goes
 * straight to a view-model method (type, contact, description, image upload and removal, order
 * choice, submit), and the screen only redraws the state those methods publish. Orders load when
 * the screen first appears and again whenever the authorization header or preselected order
 * changes. Only the picker's visibility and the previewed image are kept locally.
 */
package cn.lormenia.datarecovery.ui.complaint

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.data.order.orderDateText
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.AppPrimaryActionButton
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.SoftInputBackground
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import coil.compose.AsyncImage

/**
 * One fill shared by chips, the order field, image tiles and picker rows, so they all match the
 * soft input surfaces.
 */
internal val ComplaintRefundFieldFill = SoftInputBackground

/**
 * The after-sale request form: complaint or refund, a linked order, contact, description and up to
 * three images. [preselectedOrder] comes from an order's "申请售后"; [fallbackContact] fills an
 * empty contact field.
 */
@Composable
fun ComplaintRefundScreen(
    authorizationHeader: String?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    fallbackContact: String? = null,
    preselectedOrder: OrderItemDto? = null,
    viewModel: ComplaintRefundViewModel = viewModel(),
) {
    // collectAsState recomposes the screen on each new uiState value.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Local only: opening or closing the picker does not touch the view model.
    var showOrderPicker by remember { mutableStateOf(false) }
    // A non-null value opens the full-screen preview of that image.
    var previewUrl by remember { mutableStateOf<String?>(null) }
    // Asks the system picker for at most three images per pick and hands the chosen URIs, with the
    // header, to uploadImages.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(3)) { uris ->
        viewModel.uploadImages(context, authorizationHeader, uris)
    }
    // Runs once on entry and again whenever either key changes, with the contact fallback passed
    // through each time.
    LaunchedEffect(authorizationHeader, preselectedOrder) {
        viewModel.loadOrders(authorizationHeader, fallbackContact, preselectedOrder)
    }
    // True while an upload or a submit runs; the add tile and image controls are disabled during
    // that time.
    val busy = state.isUploading || state.isSubmitting

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding(),
    ) {
        // Top bar: back button, weighted title, and a 48dp spacer matching the button's width.
        Row(Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsComplaintRefundScreen.backIcon)
            Text(appLocalized("售后申请"), Modifier.weight(1f), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.size(48.dp))
        }
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            WhiteCard {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(appLocalized("申请售后说明"), color = TextPrimary, fontSize = 14.sp)
                    Text(appLocalized("客服在线 9:00-24:00"), color = TextSecondary, fontSize = 12.sp)
                }
            }
            WhiteCard {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    ComplaintRefundLabel("申请类型")
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The first element of each pair is the value stored in requestType and
                        // the second is the label key; tapping a chip calls updateRequestType, and
                        // the chip equal to requestType is filled blue.
                        listOf("complaint" to "我要投诉", "refund" to "我要退款").forEach { (type, label) ->
                            val selected = state.requestType == type
                            Text(
                                appLocalized(label),
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(18.dp))
                                    .background(if (selected) BluePrimary else ComplaintRefundFieldFill)
                                    .clickable { viewModel.updateRequestType(type) }
                                    .padding(vertical = 10.dp),
                                color = if (selected) Color.White else TextPrimary,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                    ComplaintRefundLabel("关联订单")
                    val order = state.selectedOrder
                    // With an order chosen this reads as its title, a dot, then its order number,
                    // kept to one line and ellipsised when long.
                    Text(
                        if (order == null) appLocalized("请选择关联订单") else appLocalized(order.displayTitle) + " · " + order.displayOrderNo,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(ComplaintRefundFieldFill, RoundedCornerShape(12.dp))
                            .clickable { showOrderPicker = true }
                            .padding(14.dp),
                        color = if (order == null) TextSecondary else TextPrimary,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Row {
                        ComplaintRefundLabel("联系方式")
                        Text(appLocalized("选填"), Modifier.padding(start = 6.dp), color = TextSecondary, fontSize = 12.sp)
                    }
                    // Each keystroke goes to updateContactInfo, and the field shows whatever the
                    // state holds.
                    OutlinedTextField(
                        value = state.contactInfo,
                        onValueChange = viewModel::updateContactInfo,
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        placeholder = { Text(appLocalized("手机号 / 微信号 / QQ")) },
                    )
                    ComplaintRefundLabel("问题说明与凭证")
                    // No line limit; the field grows from a 120dp minimum as the text gets longer.
                    OutlinedTextField(
                        value = state.descriptionText,
                        onValueChange = viewModel::updateDescription,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                        placeholder = { Text(appLocalized("请描述遇到的问题、期望处理方式或已尝试的操作")) },
                    )
                    // Uploaded tiles come first, then either one uploading placeholder or, with
                    // fewer than three images, the add tile; at three images neither of those
                    // appears.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        val images = state.uploadedImages
                        // Each image's key comes from its localUri through the lambda passed in,
                        // and each tile gets the upload and submit flags so it can disable itself.
                        items(
                            count = images.size,
                            key = ComplaintRefundImageKeyAt({ it.localUri }, images),
                            contentType = ComplaintRefundImageContentTypeAt(ComplaintRefundImageNullType, images),
                        ) { index ->
                            ComplaintRefundImageUploadItem(index, images, state.isUploading, state.isSubmitting, { previewUrl = it.localUri }, viewModel::removeImage)
                        }
                        if (state.isUploading) {
                            item(content = ComposableSingletonsComplaintRefundScreen.uploadingImageItem)
                        } else if (images.size < 3) {
                            item {
                                Column(
                                    Modifier
                                        .size(88.dp)
                                        .background(ComplaintRefundFieldFill, RoundedCornerShape(18.dp))
                                        .clickable(enabled = !busy) {
                                            // ImageOnly limits the picker to images; the tile
                                            // ignores taps while busy.
                                            imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                        },
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Icon(Icons.Filled.Add, contentDescription = null, tint = BluePrimary)
                                    Text(appLocalized("添加图片"), color = TextSecondary, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }
            // The title follows requestType; only an upload in progress disables the button, and
            // isSubmitting shows its spinner.
            AppPrimaryActionButton(
                title = appLocalized(if (state.requestType == "refund") "提交退款申请" else "提交投诉申请"),
                onClick = { viewModel.submit(authorizationHeader) },
                enabled = !state.isUploading,
                isLoading = state.isSubmitting,
            )
        }
    }

    if (showOrderPicker) {
        // The dialog body depends on the state: a spinner while orders load, a notice when the
        // list is empty, otherwise a list capped at 360dp.
        AlertDialog(
            onDismissRequest = { showOrderPicker = false },
            title = { Text(appLocalized("选择订单")) },
            text = {
                when {
                    state.isLoadingOrders -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = BluePrimary)
                    }
                    state.orders.isEmpty() -> Text(appLocalized("暂无可选择订单"), color = TextSecondary)
                    else -> LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(
                            count = state.orders.size,
                            key = ComplaintRefundOrderKeyAt({ it.stableId }, state.orders),
                            contentType = ComplaintRefundOrderContentTypeAt(ComplaintRefundOrderNullType, state.orders),
                        ) { index ->
                            ComplaintRefundOrderPickerItem(index, state.orders, state.selectedOrder) {
                                // The choice goes to the view model first, then the dialog closes
                                // without waiting for anything else.
                                viewModel.selectOrder(it)
                                showOrderPicker = false
                            }
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showOrderPicker = false }, content = ComposableSingletonsComplaintRefundScreen.cancelButtonLabel)
            },
        )
    }
    previewUrl?.let { url ->
        Dialog(onDismissRequest = { previewUrl = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // ContentScale.Fit shows the whole image letterboxed on black, unlike the cropped
                // tiles.
                AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                IconButton(
                    onClick = { previewUrl = null },
                    modifier = Modifier.align(Alignment.TopEnd).padding(18.dp).background(Color.White.copy(alpha = 0.18f), CircleShape),
                    content = ComposableSingletonsComplaintRefundScreen.closePreviewIcon,
                )
            }
        }
    }
    // Both dismissing and confirming call consumeActionMessage, so each message shows once.
    state.actionMessage?.let { message ->
        AppAlertDialog(
            onDismissRequest = viewModel::consumeActionMessage,
            title = appLocalized("提示"),
            message = message,
            confirmText = appLocalized("确定"),
            onConfirm = viewModel::consumeActionMessage,
        )
    }
}

@Composable
private fun ComplaintRefundLabel(key: String) {
    // Looks the key up through appLocalized, so callers pass the untranslated text.
    Text(appLocalized(key), color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * An 88dp square tile: tapping the image opens the preview and the corner mark removes it, and
 * both obey enabled.
 */
@Composable
internal fun ComplaintRefundImageTile(
    image: ComplaintRefundUploadedImage,
    enabled: Boolean,
    onPreview: () -> Unit,
    onRemove: () -> Unit,
) {
    Box(Modifier.size(88.dp)) {
        // Crop fills the square, cutting off whatever does not fit the tile's shape.
        AsyncImage(
            model = image.localUri,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(18.dp))
                .background(ComplaintRefundFieldFill)
                .clickable(enabled = enabled, onClick = onPreview),
            contentScale = ContentScale.Crop,
        )
        // Material3 widens an IconButton to 48dp for touch; the remove mark keeps the 20dp it asks for.
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
            // With the 4dp padding, the 20dp mark sits just inside the tile's top-right corner.
            IconButton(
                onClick = onRemove,
                enabled = enabled,
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape),
                content = ComposableSingletonsComplaintRefundScreen.removeImageIcon,
            )
        }
    }
}

@Composable
internal fun ComplaintRefundOrderPickerRow(dto: OrderItemDto, selected: Boolean, onSelect: () -> Unit) {
    // The border is always 1dp and only its colour changes, so selecting a row does not shift its
    // content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(ComplaintRefundFieldFill)
            .border(1.dp, if (selected) BluePrimary else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable(onClick = onSelect)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(appLocalized(dto.displayTitle), color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(appLocalized("订单编号：") + dto.displayOrderNo, color = TextSecondary, fontSize = 12.sp)
            // Shows the payment time, or the creation time when paidAt is null.
            Text(appLocalized("付款时间：") + (dto.paidAt ?: dto.createdAt).orderDateText(), color = TextSecondary, fontSize = 12.sp)
        }
        // The check icon appears only on the selected row and takes its space only there.
        if (selected) {
            Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = BluePrimary)
        }
    }
}
