/*
 * Shows the user's orders under four filter tabs and layers every order action on top of that
 * list: detail, payment, after-sale, phone binding, usage guide and delete. All data comes from
 * one OrdersUiState flow in OrdersViewModel, and every tap is passed back to it, usually along
 * with the authorization header or guest id. Within the screen, the list and detail pages switch
 * through a local route held in a PushPopContainer. Full-screen overlays sit in a Box above that
 * container, and the sheets and dialogs that follow depend only on fields of the state being set.
 * Which overlay or dialog shows is therefore decided by the view model, not by local flags.
 */
package cn.lormenia.datarecovery.ui.orders

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.lormenia.datarecovery.core.customer.QiyuCustomerService
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.payment.AlipayPaymentLauncher
import cn.lormenia.datarecovery.core.payment.WeChatPaymentLauncher
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.data.order.OrderItemDto
import cn.lormenia.datarecovery.ui.complaint.ComplaintRefundScreen
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.PushPopContainer
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.ChipRadius
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.StatusCancelled
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

/**
 * Pairs a tab position with its title; equality compares both fields.
 */
private data class OrdersTab(val index: Int, val title: String)

/**
 * The indices run 0 to 3 and match the cases in belongsToTab; the clamp on the selected tab in
 * OrdersScreen also assumes exactly four tabs.
 */
private val OrdersTabs = listOf(OrdersTab(0, "全部"), OrdersTab(1, "待付款"), OrdersTab(2, "已完成"), OrdersTab(3, "售后"))

// Pending orders wait for payment and after-sale orders are cancelled or refunded ones; every other
// order counts as completed.
private fun OrderItemDto.belongsToTab(index: Int): Boolean = when (index) {
    /**
     * Tabs 1 and 3 test separate flags, so an order that is pending and also has an after-sale
     * state appears under both. Index 0, or any value outside 1 to 3, keeps every order.
     */
    1 -> isPendingPaymentOrder
    2 -> !isPendingPaymentOrder && !hasAfterSaleState
    3 -> hasAfterSaleState
    else -> true
}

/**
 * The orders tab. [initialTab] is selected again whenever it or [tabRequest] changes; guests load
 * their orders by the device's guest id, and a signed-in [userPhone] decides whether a paid order
 * asks to bind the account's phone.
 */
@Composable
fun OrdersScreen(
    authorizationHeader: String?,
    userId: String?,
    userPhone: String?,
    initialTab: Int = 0,
    tabRequest: Int = 0,
    onDetailVisibleChange: (Boolean) -> Unit = {},
    onSessionUpdated: (AuthSession) -> Unit = {},
    viewModel: OrdersViewModel = viewModel(),
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // A guest id is read only when there is no usable authorization header. Because the value is
    // keyed on the header, signing in or out recomputes it, and the refresh effect below then
    // reloads with the new identity.
    val guestId = remember(authorizationHeader) { if (authorizationHeader.isNullOrBlank()) GuestIdentity.current(context) else null }
    // Kept across configuration changes, so rotating the screen leaves the chosen tab in place.
    var selectedType by rememberSaveable { mutableIntStateOf(initialTab) }
    var route by remember { mutableStateOf<OrdersRoute>(OrdersRoute.List) }
    // The Alipay action gets the context only if it is an Activity, and null otherwise.
    val payAlipay = remember(context) { AlipayPayAction(AlipayPaymentLauncher(), context as? Activity) }
    val payWeChat = remember(context) { WeChatPayAction(WeChatPaymentLauncher(context)) }
    // These action objects are rebuilt only when the view model changes, so the callbacks handed
    // to the list keep the same instance across recompositions.
    val openPaymentSheet = remember(viewModel) { OpenPaymentSheetAction(viewModel) }
    val requestDeleteOrder = remember(viewModel) { RequestDeleteOrderAction(viewModel) }
    val closeOrderDetail = remember(viewModel) { CloseOrderDetailAction(viewModel) }

    // Runs again whenever the parent sends a new tabRequest, even with the same initialTab, so a
    // repeated request still moves the user back to that tab. For example, initialTab 7 selects
    // tab 3.
    LaunchedEffect(initialTab, tabRequest) { selectedType = initialTab.coerceIn(0, 3) }
    LaunchedEffect(authorizationHeader, guestId) { viewModel.refresh(authorizationHeader, guestId) }
    // True while anything other than the plain list is shown: the detail route, the
    // payment-success page, the phone-binding sheet or the after-sale screen. Only changes of this
    // value reach onDetailVisibleChange.
    val detailVisible = route != OrdersRoute.List || state.paidOrder != null || state.showPhoneBindingSheet || state.afterSaleOrder != null
    LaunchedEffect(detailVisible) { onDetailVisibleChange(detailVisible) }
    // The new session is passed up and then cleared in the view model. Clearing it makes the key
    // null, so the effect reruns and does nothing, and each bound session is reported only once.
    LaunchedEffect(state.boundSession) {
        state.boundSession?.let {
            onSessionUpdated(it)
            viewModel.consumeBoundSession()
        }
    }
    // The customer-service id is the signed-in userId, then the guest id, then an empty string. If
    // opening fails, the error text (or a fallback text when it has none) becomes the action
    // message dialog shown at the bottom of the screen.
    val openCustomerService = {
        viewModel.openCustomerService { user ->
            QiyuCustomerService.open(context, user, userId ?: guestId.orEmpty(), userPhone.orEmpty())
                .onFailure { error -> viewModel.showActionMessage(appLocalized(error.message ?: "客服服务暂不可用")) }
        }
    }

    // Read once per composition and used both for the binding sheet inside the Box and for the
    // prompt further down.
    val binding = state.phoneBinding
    Box(modifier = Modifier.fillMaxSize()) {
        // The list is the root route, so only moving to and from Detail is animated as a push or
        // pop.
        PushPopContainer(route, isRoot = { it == OrdersRoute.List }, modifier = Modifier.fillMaxSize(), label = "ordersNav") { target ->
            when (target) {
                is OrdersRoute.Detail -> OrderDetailScreen(
                    order = state.detailOrder ?: target.order,
                    isLoading = state.isDetailLoading,
                    errorMessage = state.detailErrorMessage,
                    onBack = {
                        closeOrderDetail()
                        route = OrdersRoute.List
                    },
                    onRetry = { viewModel.retryOrderDetail(authorizationHeader) }
                )
                else -> OrdersScreenContent(
                    state = state,
                    selectedType = selectedType,
                    onSelectedTypeChange = { selectedType = it },
                    onRefresh = { viewModel.refresh(authorizationHeader, guestId) },
                    onCancelOrder = { viewModel.cancelOrder(authorizationHeader, it) },
                    onViewDetail = {
                        route = OrdersRoute.Detail(it)
                        viewModel.openOrderDetail(authorizationHeader, it)
                    },
                    onPayOrder = openPaymentSheet,
                    onOpenAfterSale = viewModel::openAfterSaleScreen,
                    onUsageGuide = { viewModel.openUsageGuide() },
                    onCustomerService = { openCustomerService() },
                    onDeleteOrder = requestDeleteOrder,
                )
            }
        }
        // Overlays are drawn after the navigation container, so they cover it. If several are set
        // at once, the phone-binding screen is drawn last and sits on top.
        state.afterSaleOrder?.let { order ->
            ComplaintRefundScreen(authorizationHeader, onBack = viewModel::closeAfterSaleScreen, fallbackContact = userPhone, preselectedOrder = order)
        }
        // Going back from the success page only closes it through the view model; the route stays
        // on whatever was shown underneath.
        state.paidOrder?.let { order ->
            PaymentSuccessScreen(order = order, onViewOrder = viewModel::closePaymentSuccess, onOpenCustomerService = openCustomerService)
        }
        // The same binding value drives either this full sheet or the prompt dialog further down,
        // depending on showPhoneBindingSheet, so only one of the two shows at a time.
        if (binding != null && state.showPhoneBindingSheet) {
            OrderContactPhoneBindingScreen(
                mode = binding.mode,
                stableKey = binding.order.stableId,
                deviceInfo = remember(context) { AndroidDeviceInfo.current(context) },
                isSendingCode = state.isPhoneBindingSendingCode,
                isSubmitting = state.isPhoneBindingSubmitting,
                message = state.phoneBindingErrorMessage,
                onSendCode = viewModel::sendPhoneBindingSmsCode,
                onSubmit = viewModel::submitPhoneBinding
            )
        }
    }

    // The payment sheet sits outside the Box. The chosen method, the phone number and both
    // launchers go to startPaymentAction, which decides which launcher to call.
    state.paymentOrder?.let { order ->
        PaymentMethodSheet(
            order = order,
            actions = state.paymentActions,
            isLoading = state.isPaymentLoading,
            isSubmitting = state.isPaymentSubmitting,
            qrPayment = state.qrPayment,
            isQrPaymentChecking = state.isQrPaymentChecking,
            processingAction = state.processingPaymentAction,
            errorMessage = state.paymentErrorMessage,
            onDismiss = viewModel::closePaymentSheet,
            onRetry = viewModel::retryPaymentActions,
            onCancelQrPayment = viewModel::closeQRCodePayment,
            onConfirmQrPayment = { viewModel.confirmQRCodePayment(authorizationHeader) },
            onActionSelected = { action ->
                viewModel.startPaymentAction(authorizationHeader, userPhone, action, { payAlipay(it) }, { payWeChat(it) })
            },
        )
    }
    // Shown once a binding is needed but before its sheet is opened. Its dismiss handler is empty
    // and outside taps are ignored, so the only way out is confirming, which opens the binding
    // sheet.
    if (binding != null && !state.showPhoneBindingSheet) {
        AppAlertDialog(
            onDismissRequest = {},
            title = appLocalized("支付成功"),
            message = appLocalized(
                if (binding.mode == OrderPhoneBindingMode.GuestOrder) "支付已完成，建议绑定手机号，方便工程师联系您处理订单。"
                else "支付已完成，建议绑定账号手机号，方便工程师联系您处理订单。"
            ),
            confirmText = appLocalized("去绑定"),
            onConfirm = viewModel::openPhoneBindingSheet,
            dismissOnClickOutside = false,
        )
    }
    // While the delete is running, the confirm button is disabled and its label changes, so a
    // second tap cannot send another delete request.
    state.deleteCandidate?.let {
        AppAlertDialog(
            onDismissRequest = viewModel::dismissDeleteOrder,
            title = appLocalized("确认删除订单？"),
            message = appLocalized("删除后该订单将不再显示，确定继续吗？"),
            confirmText = appLocalized(if (state.isDeletingOrder) "删除中..." else "删除"),
            onConfirm = { viewModel.confirmDeleteOrder(authorizationHeader) },
            cancelText = appLocalized("取消"),
            confirmColor = StatusCancelled,
            confirmEnabled = !state.isDeletingOrder,
        )
    }
    // The dialog opens before the guide has loaded and shows its loading text until guide is set.
    if (state.isUsageGuideVisible) {
        OrderUsageGuideDialog(guide = state.usageGuide, onDismiss = viewModel::closeUsageGuide)
    }
    // Both dismissing and confirming clear the message, so each message is shown once.
    state.actionMessage?.let { message ->
        AppAlertDialog(
            onDismissRequest = viewModel::consumeActionMessage,
            title = appLocalized("提示"),
            message = message,
            confirmText = appLocalized("我知道了"),
            onConfirm = viewModel::consumeActionMessage,
        )
    }
}

/**
 * Draws only what it is given: the tab filter comes from selectedType, and every action is
 * forwarded unchanged to the callbacks.
 */
@Composable
internal fun OrdersScreenContent(
    state: OrdersUiState,
    selectedType: Int,
    onSelectedTypeChange: (Int) -> Unit,
    onRefresh: () -> Unit,
    onCancelOrder: (OrderItemDto) -> Unit,
    onViewDetail: (OrderItemDto) -> Unit,
    onPayOrder: (OrderItemDto) -> Unit,
    onOpenAfterSale: (OrderItemDto) -> Unit,
    onUsageGuide: (OrderItemDto) -> Unit,
    onCustomerService: (OrderItemDto) -> Unit,
    onDeleteOrder: (OrderItemDto) -> Unit,
) {
    // The filter runs again only when the order list or the tab changes.
    val orders = remember(state.orders, selectedType) { state.orders.filter { it.belongsToTab(selectedType) } }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding()
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(44.dp), contentAlignment = Alignment.Center) {
            Text(appLocalized("全部订单"), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            OrdersTabs.forEach { tab ->
                val selected = tab.index == selectedType
                // Each tab takes an equal share of the row's width, and the whole column is the
                // tap target.
                Column(
                    modifier = Modifier.weight(1f).clickable { onSelectedTypeChange(tab.index) }.padding(vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        appLocalized(tab.title),
                        color = if (selected) Color.White else Color.White.copy(alpha = 0.72f),
                        fontSize = 15.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                    )
                    // The indicator bar keeps its size when unselected and is only made
                    // transparent, so switching tabs does not shift the labels.
                    Box(
                        modifier = Modifier.padding(top = 4.dp).size(width = 18.dp, height = 3.dp)
                            .background(if (selected) Color.White else Color.Transparent, RoundedCornerShape(2.dp))
                    )
                }
            }
        }
        // The full-area states show only while no order is loaded; a failed reload keeps the
        // loaded orders and shows its message above them.
        when {
            state.isLoading && state.orders.isEmpty() -> Row(
                modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                Text(appLocalized("加载订单中..."), color = Color.White, modifier = Modifier.padding(start = 10.dp))
            }
            state.errorMessage != null && state.orders.isEmpty() -> Column(
                modifier = Modifier.fillMaxWidth().padding(top = 48.dp, start = 28.dp, end = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Reached only when errorMessage is non-null; orEmpty only satisfies the nullable
                // type.
                Text(state.errorMessage.orEmpty(), color = Color.White, textAlign = TextAlign.Center)
                Button(
                    onClick = onRefresh,
                    modifier = Modifier.padding(top = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = BluePrimary),
                    content = ComposableSingletonsOrdersScreen.reloadButtonText
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // When orders are already loaded, the error appears as a first list item above
                // them instead of replacing them.
                state.errorMessage?.let { item { Text(it, color = Color.White, fontSize = 13.sp) } }
                // Checks the filtered list, so a tab with no matching orders shows this text even
                // when other tabs have orders.
                if (orders.isEmpty()) {
                    item {
                        Text(
                            appLocalized("暂无订单"),
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(top = 32.dp)
                        )
                    }
                }
                // Only the orders for the current tab are passed, after the optional error and
                // empty items.
                ordersItemContent(orders, onCancelOrder, onViewDetail, onPayOrder, onOpenAfterSale, onUsageGuide, onCustomerService, onDeleteOrder)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun OrderCard(
    order: OrderItemDto,
    onCancelOrder: () -> Unit,
    onViewDetail: () -> Unit,
    onPayOrder: () -> Unit,
    onOpenAfterSale: () -> Unit,
    onUsageGuide: () -> Unit,
    onCustomerService: () -> Unit,
    onDeleteOrder: () -> Unit,
) {
    // One card per order: a header line with the number and status, the info lines, then a row of
    // action chips that depends on the status.
    WhiteCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    appLocalized("订单编号：") + order.displayOrderNo,
                    color = TextSecondary,
                    fontSize = 13.sp,
                    maxLines = 1,
                    modifier = Modifier.weight(1f)
                )
                // The status label is shown in statusColor(order).
                Text(appLocalized(order.statusLabel), color = statusColor(order), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            OrderInfoLine("项目名称：", order.displayTitle.localizedOrderText())
            OrderInfoLine("种类：", order.displayType.localizedOrderText())
            OrderInfoLine("价格：", order.displayPrice.priceText())
            OrderInfoLine("下单时间：", order.createdAt.apiDateText())
            // The payment time is shown only when paidAt has text, so unpaid orders show no empty
            // line.
            if (!order.paidAt.isNullOrBlank()) OrderInfoLine("付款时间：", order.paidAt.apiDateText())
            // A pending order can be paid or cancelled, and only a cancelled one can be deleted.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Checked in order: a pending order never reaches the cancelled case, and every
                // other status gets the usage, support and after-sale chips.
                when {
                    order.isPendingPaymentOrder -> {
                        OrderCardButton("取消订单", onCancelOrder)
                        OrderCardButton("立即支付", onPayOrder, primary = true)
                    }
                    order.statusKey == "cancelled" -> OrderCardButton("删除", onDeleteOrder)
                    else -> {
                        OrderCardButton("如何使用", onUsageGuide)
                        OrderCardButton("联系客服", onCustomerService)
                        OrderCardButton("申请售后", onOpenAfterSale)
                    }
                }
                // The detail chip is added last in every case. With End alignment it sits at the
                // far right of the last line of chips.
                OrderCardButton("查看详情", onViewDetail)
            }
        }
    }
}

@Composable
internal fun OrderInfoLine(label: String, value: String) {
    Row {
        // Only the label is run through appLocalized; the value is shown as given.
        Text(appLocalized(label), color = TextSecondary, fontSize = 14.sp)
        // The value takes the rest of the row and wraps there, while the label keeps its own
        // width.
        Text(value, color = TextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun OrderCardButton(title: String, onClick: () -> Unit, primary: Boolean = false) {
    // A text chip rather than a Button. Clipping before the background and click keeps both the
    // fill and the ripple inside the rounded shape.
    Text(
        appLocalized(title),
        color = if (primary) Color.White else BluePrimary,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(ChipRadius))
            .background(if (primary) BluePrimary else BluePrimary.copy(alpha = 0.1f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    )
}

/**
 * Shows the loading text until a guide exists; a step's link is copied when tapped.
 */
@Composable
private fun OrderUsageGuideDialog(guide: OrderUsageGuideContent?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // The title falls back to a fixed text until the guide supplies one.
    AppAlertDialog(
        onDismissRequest = onDismiss,
        title = guide?.title ?: appLocalized("软件使用教程"),
        message = appLocalized("使用说明加载中..."),
        confirmText = appLocalized("知道了"),
        onConfirm = onDismiss,
        messageTextAlign = TextAlign.Start,
        messageMaxHeight = 360.dp,
        messageContent = guide?.let { content ->
            {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(appLocalized("请按照以下步骤操作，帮助您顺利完成恢复"), color = TextSecondary, fontSize = 13.sp)
                    // Each step shows its number and title, then its detail text only if that text
                    // is not empty.
                    content.steps.forEach { step ->
                        Text("${step.id}. ${step.title}", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        if (step.detail.isNotEmpty()) Text(step.detail, color = TextSecondary, fontSize = 13.sp)
                        // Only steps with copyText show a link, and tapping it copies the text
                        // rather than opening it.
                        step.copyText?.let { link ->
                            Text(
                                link,
                                color = BluePrimary,
                                fontSize = 13.sp,
                                textDecoration = TextDecoration.Underline,
                                modifier = Modifier.clickable {
                                    // The copy happens first, and the toast then confirms it.
                                    clipboard.setText(AnnotatedString(link))
                                    Toast.makeText(context, appLocalized("已复制"), Toast.LENGTH_SHORT).show()
                                }
                            )
                        }
                    }
                    // Notes come after all the steps, each marked with a bullet in a fixed 14dp
                    // column so wrapped lines stay aligned.
                    content.notes.forEach { note ->
                        Row {
                            Text("•", color = StatusCancelled, fontSize = 13.sp, modifier = Modifier.width(14.dp))
                            Text(note, color = TextSecondary, fontSize = 13.sp)
                        }
                    }
                }
            }
        },
        width = 320.dp,
    )
}
