/*
 * Renders the order page for one recovery project and wires it to RecoveryOrderViewModel: the
 * screen only reads uiState and forwards clicks to view-model methods, while plan and payment
 * selection, order creation, QR payment and phone binding live in that state. On entry it loads
 * payment actions and the member benefit, and it reads device info off the main thread; the
 * confirm button stays disabled until that info arrives. createOrder receives two launcher
 * callbacks, so the view model can start Alipay or WeChat payment itself. Whatever overlay the
 * resulting state calls for is drawn on top of the page: the QR dialog, the binding sheet or
 * prompt, or an action message.
 */
package cn.lormenia.datarecovery.ui.recovery

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.payment.AlipayPaymentLauncher
import cn.lormenia.datarecovery.core.payment.WeChatPaymentLauncher
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.data.home.HomeContentPlanDto
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.data.membership.MembershipHelper
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.AppPrimaryActionButton
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.orders.OrderContactPhoneBindingScreen
import cn.lormenia.datarecovery.ui.orders.OrderPhoneBindingMode
import cn.lormenia.datarecovery.ui.payment.MemberPaymentMethodSelectionSection
import cn.lormenia.datarecovery.ui.payment.MemberQRCodePaymentDialog
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.StatusPaid
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Order page for one recovery project from the home tab: plans, member benefit, payment methods,
 * "确认订单", the QR dialog, then the phone-binding step. A bound guest's new session goes to
 * onSessionUpdated.
 */
@Composable
fun RecoveryOrderScreen(
    project: HomeContentProjectDto,
    authorizationHeader: String?,
    userPhone: String?,
    onBack: () -> Unit,
    onOpenOrders: () -> Unit,
    onSessionUpdated: (AuthSession) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: RecoveryOrderViewModel = viewModel(key = "recovery-${project.stableId}"),
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // Starts as null and is filled once from Dispatchers.IO. While it is null the device rows show
    // "--" and the confirm button is disabled.
    val deviceInfo by produceState<AndroidDeviceInfo?>(null) {
        value = withContext(Dispatchers.IO) { AndroidDeviceInfo.current(context.applicationContext) }
    }
    // The launchers are remembered so they survive recomposition. The WeChat launcher is built
    // from the Context, so it is rebuilt only when the Context changes.
    val alipayLauncher = remember { AlipayPaymentLauncher() }
    val weChatLauncher = remember(context) { WeChatPaymentLauncher(context) }
    // This is local UI state held with remember rather than in the view model, so it is not kept
    // when the activity is recreated.
    var showExitDialog by remember { mutableStateOf(false) }
    val plans = project.availablePlans
    // getOrNull keeps an out-of-range selectedPlanIndex from throwing. For example, with an empty
    // plans list and index 0, selectedPlan is null and the confirm title shows no price.
    val selectedPlan = plans.getOrNull(uiState.selectedPlanIndex)

    // Keyed on authorizationHeader, so this runs on first composition and again whenever the
    // header changes (for example from null to a token). The member benefit is then queried again
    // with the current credentials, and the payment actions are reloaded with it.
    LaunchedEffect(authorizationHeader) {
        viewModel.loadPaymentActions()
        viewModel.loadMemberBenefit(authorizationHeader)
    }
    // Passes a session produced by phone binding up exactly once. Consuming it afterwards means
    // the effect, which is keyed on boundSession, does not deliver the same session a second time.
    LaunchedEffect(uiState.boundSession) {
        uiState.boundSession?.let { session ->
            onSessionUpdated(session)
            viewModel.consumeBoundSession()
        }
    }
    // System back does not leave the page directly. It opens the same exit confirmation as the
    // toolbar arrow, and only "仍要退出" calls onBack.
    BackHandler { showExitDialog = true }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxWidth().height(52.dp), contentAlignment = Alignment.Center) {
                IconButton(onClick = { showExitDialog = true }, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = appLocalized("返回"), tint = Color.White)
                }
                Text(appLocalized(project.displayName), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            // weight(1f) gives this scrolling column all the height left after the 52dp toolbar
            // and the confirm button, which keeps the button pinned at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(appLocalized(project.displayIllustrate), color = Color.White.copy(alpha = 0.86f), fontSize = 14.sp, lineHeight = 20.sp)
                WhiteCard {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(appLocalized("当前设备"), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("${appLocalized("设备型号")}：${deviceInfo?.displayName ?: "--"}", color = TextSecondary, fontSize = 14.sp)
                        Text("${appLocalized("系统版本")}：${deviceInfo?.systemVersion ?: "--"}", color = TextSecondary, fontSize = 14.sp)
                    }
                }
                WhiteCard {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(appLocalized("选择恢复方案"), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        if (plans.isEmpty()) {
                            Text(appLocalized("暂无可选方案"), color = TextTertiary, fontSize = 14.sp)
                        }
                        // A plan gets a member label only when the current membership covers that
                        // plan's membershipLevel. uiState.memberFreeLabel is used when present,
                        // otherwise a fixed text.
                        plans.forEachIndexed { index, plan ->
                            RecoveryPlanRow(
                                plan = plan,
                                isSelected = index == uiState.selectedPlanIndex,
                                memberLabel = if (MembershipHelper.covers(uiState.membership, plan.membershipLevel)) {
                                    uiState.memberFreeLabel ?: appLocalized("会员权益已生效")
                                } else {
                                    null
                                },
                                onClick = { viewModel.selectPlan(index) },
                            )
                        }
                    }
                }
                // Loading, submitting, processing and error state for the payment methods all come
                // from the view model. Retry simply reloads the action list.
                MemberPaymentMethodSelectionSection(
                    actions = uiState.paymentActions,
                    selectedAction = uiState.selectedPaymentAction,
                    isLoading = uiState.isPaymentLoading,
                    isSubmitting = uiState.isPaymentSubmitting,
                    processingAction = uiState.processingPaymentAction,
                    errorMessage = uiState.paymentErrorMessage,
                    onRetry = viewModel::loadPaymentActions,
                    onSelectAction = viewModel::selectPaymentAction,
                )
                WhiteCard {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(appLocalized("服务说明"), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        project.displayServiceNotes.forEach { note ->
                            Text(appLocalized(note), color = TextSecondary, fontSize = 13.sp, lineHeight = 18.sp)
                        }
                    }
                }
            }
            // The title adds the selected plan's price text when a plan is selected. The click
            // returns early while deviceInfo is null, which matches the disabled state. The
            // Context is passed to the Alipay launcher as an Activity, or as null when it is not
            // one. isLoading covers both order creation and payment submission.
            AppPrimaryActionButton(
                title = selectedPlan?.let { "${appLocalized("确认订单")}  ${it.displayPriceText}" } ?: appLocalized("确认订单"),
                onClick = {
                    viewModel.createOrder(
                        authorization = authorizationHeader,
                        guestId = GuestIdentity.current(context),
                        project = project,
                        plan = selectedPlan,
                        deviceInfo = deviceInfo ?: return@AppPrimaryActionButton,
                        contactPhone = userPhone,
                        launchAlipayPayment = { payAlipay(alipayLauncher, context as? Activity, it) },
                        launchWeChatPayment = { payWeChat(weChatLauncher, it) },
                    )
                },
                modifier = Modifier.padding(16.dp),
                enabled = deviceInfo != null,
                isLoading = uiState.isCreatingOrder || uiState.isPaymentSubmitting,
            )
        }

        // While uiState holds a QR payment, its text and order number are shown in a dialog over
        // the page. Cancel and confirm go to the view model, and isQrPaymentChecking reflects the
        // check that confirming starts.
        uiState.qrPayment?.let { qr ->
            MemberQRCodePaymentDialog(
                qrText = qr.qrText,
                orderNo = qr.orderNo,
                isChecking = uiState.isQrPaymentChecking,
                onCancel = viewModel::closeQRCodePayment,
                onConfirm = viewModel::confirmQRCodePayment,
            )
        }
        // These overlays are chosen in a fixed order. A pending binding wins over an action
        // message: the sheet shows once it has been opened, and the success prompt shows before
        // that. So at most one of the three shows at a time, while the exit dialog below is
        // independent and can stack on top.
        val binding = uiState.phoneBinding
        if (binding != null && uiState.showPhoneBindingSheet) {
            // stableKey is the order id, or an empty string when the order has none.
            OrderContactPhoneBindingScreen(
                mode = binding.mode,
                stableKey = binding.order.id.orEmpty(),
                deviceInfo = deviceInfo ?: return@Box,
                isSendingCode = uiState.isPhoneBindingSendingCode,
                isSubmitting = uiState.isPhoneBindingSubmitting,
                message = uiState.phoneBindingErrorMessage,
                onSendCode = viewModel::sendPhoneBindingSmsCode,
                onSubmit = viewModel::submitPhoneBinding,
            )
        } else if (binding != null) {
            // The dismiss request does nothing and outside clicks are turned off, so "去绑定" is the
            // only way out of this prompt, and it opens the binding sheet. The wording differs
            // between guest orders and account orders.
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
        } else if (uiState.actionMessage != null) {
            // cancelText is non-null only after an order has been created. Its handler clears the
            // message first and then opens the orders page.
            AppAlertDialog(
                onDismissRequest = viewModel::consumeActionMessage,
                title = appLocalized("提示"),
                message = uiState.actionMessage.orEmpty(),
                confirmText = appLocalized("我知道了"),
                onConfirm = viewModel::consumeActionMessage,
                cancelText = uiState.createdOrder?.let { appLocalized("查看订单") },
                onCancel = {
                    viewModel.consumeActionMessage()
                    onOpenOrders()
                },
            )
        }
        // "继续恢复" only closes this dialog; leaving the page happens only through "仍要退出".
        if (showExitDialog) {
            AppAlertDialog(
                onDismissRequest = { showExitDialog = false },
                title = appLocalized("提示"),
                message = appLocalized("如果旧数据被覆盖，数据将永久丢失。建议您在数据完全丢失前尽快采取行动，以增加数据恢复成功的可能性。"),
                confirmText = appLocalized("继续恢复"),
                onConfirm = { showExitDialog = false },
                cancelText = appLocalized("仍要退出"),
                onCancel = {
                    showExitDialog = false
                    onBack()
                },
            )
        }
    }
}

/**
 * Draws one selectable plan row. The background, the border and the round indicator all switch
 * between blue and neutral with isSelected, and the whole row is clickable. The description is
 * skipped when it is blank, and memberLabel, when given, is drawn under it in the paid-status
 * colour.
 */
@Composable
private fun RecoveryPlanRow(
    plan: HomeContentPlanDto,
    isSelected: Boolean,
    memberLabel: String?,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) Color(0xFFEBF7FF) else Color.White, RoundedCornerShape(14.dp))
            .border(1.dp, if (isSelected) BluePrimary.copy(alpha = 0.45f) else TextTertiary.copy(alpha = 0.2f), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(PaddingValues(horizontal = 14.dp, vertical = 12.dp)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) lets the text column take the width left after the price and the indicator,
        // so long names wrap instead of pushing the price out of the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(appLocalized(plan.displayName), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            if (plan.displayDescription.isNotBlank()) {
                Text(appLocalized(plan.displayDescription), color = TextSecondary, fontSize = 13.sp)
            }
            memberLabel?.let { Text(appLocalized(it), color = StatusPaid, fontSize = 12.sp, fontWeight = FontWeight.Medium) }
        }
        Text(plan.displayPriceText, color = BluePrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // A 10dp corner radius on a 20dp box makes the indicator a circle, filled only when the
        // row is selected.
        Box(
            modifier = Modifier
                .size(20.dp)
                .background(if (isSelected) BluePrimary else Color.Transparent, RoundedCornerShape(10.dp))
                .border(2.dp, if (isSelected) BluePrimary else TextTertiary.copy(alpha = 0.3f), RoundedCornerShape(10.dp)),
        )
    }
}
