/*
 * Sells membership plans. It loads the plans and payment methods from ProfileViewModel, keeps the
 * chosen plan locally and sends the purchase to createMembershipOrder together with launchers for
 * each payment app. The state later drives a QR payment dialog, a prompt and sheet for binding a
 * contact phone after payment, and a one-off action message. While the binding sheet is visible it
 * replaces the whole screen.
 */
package cn.lormenia.datarecovery.ui.profile

import android.app.Activity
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.device.AppChannelSource
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.payment.AlipayPaymentLauncher
import cn.lormenia.datarecovery.core.payment.WeChatPaymentLauncher
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.AppPrimaryActionButton
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.orders.OrderContactPhoneBindingScreen
import cn.lormenia.datarecovery.ui.orders.OrderPhoneBindingMode
import cn.lormenia.datarecovery.ui.payment.MemberPaymentMethodSelectionSection
import cn.lormenia.datarecovery.ui.payment.MemberQRCodePaymentDialog
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.PremiumBg1
import cn.lormenia.datarecovery.ui.theme.PremiumBg2
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import coil.compose.AsyncImage

/**
 * Buys a membership: plans from [ProfileViewModel], payment methods, the QR dialog, and the phone
 * binding that a paid order without a contact phone asks for.
 */
@Composable
fun MemberCenterScreen(
    authorizationHeader: String?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ProfileViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Stays null until the user taps a plan.
    var selectedPlanId by remember { mutableStateOf<String?>(null) }
    val plans = state.purchasablePlans
    // If nothing has been tapped, or the tapped plan is no longer in the list, the first plan is
    // used. For example, with plans A and B and no tap, A is chosen; after tapping B, B is chosen;
    // if a reload drops B, the choice falls back to A.
    val selectedPlan = plans.firstOrNull { it.stableId == selectedPlanId } ?: plans.firstOrNull()

    // Keyed on Unit, so plans and payment methods are fetched once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadMemberCenterContent()
        viewModel.loadPaymentActions()
    }

    val binding = state.phoneBinding
    // The sheet is shown instead of the page. The early return below also skips the QR dialog and
    // the other dialogs while it is up.
    if (binding != null && state.isPhoneBindingSheetVisible) {
        OrderContactPhoneBindingScreen(
            mode = if (binding.mode == MemberPhoneBindingMode.GuestOrder) OrderPhoneBindingMode.GuestOrder else OrderPhoneBindingMode.Account,
            stableKey = binding.order.id.orEmpty(),
            deviceInfo = remember { AndroidDeviceInfo.current(context) },
            isSendingCode = state.isPhoneBindingSendingCode,
            isSubmitting = state.isPhoneBindingSubmitting,
            message = state.phoneBindingMessage,
            onSendCode = viewModel::sendPhoneBindingSmsCode,
            onSubmit = viewModel::submitPhoneBinding
        )
        return
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(PremiumBg1, PremiumBg2)))
            .verticalScroll(rememberScrollState())
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Box(
                modifier = Modifier.size(28.dp).clip(CircleShape).background(Color.White).clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                // The icon is small at 14dp, so the contentDescription is what lets screen readers
                // announce it.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = appLocalized("关闭"),
                    modifier = Modifier.size(14.dp),
                    tint = Color.Gray
                )
            }
            Text(appLocalized("开通会员"), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(
                appLocalized("一对一处理") + " · " + appLocalized("订单进度可查"),
                color = Color.White.copy(alpha = 0.86f),
                fontSize = 14.sp
            )
        }
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            WhiteCard {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    when {
                        // Plans are checked first, so the loading and premium texts only appear
                        // while the list is empty. Premium users are told they already have
                        // everything once loading has finished.
                        plans.isNotEmpty() -> plans.forEach { plan ->
                            val selected = plan.stableId == selectedPlan?.stableId
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .border(
                                        if (selected) 2.dp else 1.dp,
                                        if (selected) BluePrimary else Color(0xFFE2E8F0),
                                        RoundedCornerShape(12.dp)
                                    )
                                    .clickable { selectedPlanId = plan.stableId }
                                    .padding(14.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(appLocalized(plan.displayLabel), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                                    Text(appLocalized(plan.durationText), color = TextSecondary, fontSize = 13.sp)
                                }
                                Text(plan.displayPriceText, color = BluePrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        state.isLoading -> Text(appLocalized("会员套餐加载中"), color = TextSecondary)
                        state.isPremium -> Text(appLocalized("已获得全部会员权益"), color = TextSecondary)
                        else -> Text(appLocalized("暂无可购买会员套餐"), color = TextSecondary)
                    }
                }
            }
            // Payment methods and the buy button appear only when there is a plan to buy.
            if (plans.isNotEmpty()) {
                MemberPaymentMethodSelectionSection(
                    actions = state.paymentActions,
                    selectedAction = state.selectedPaymentAction,
                    isLoading = state.isPaymentActionsLoading,
                    isSubmitting = state.isPaymentSubmitting,
                    processingAction = state.pendingPaymentAction,
                    errorMessage = state.paymentError,
                    onRetry = viewModel::loadPaymentActions,
                    onSelectAction = viewModel::selectPaymentAction
                )
                // Enabled only once both a plan and a payment method are chosen. The plan check
                // inside the click also guards against a null plan.
                AppPrimaryActionButton(
                    title = appLocalized("开通") + " " + selectedPlan?.displayPriceText.orEmpty(),
                    onClick = {
                        val plan = selectedPlan ?: return@AppPrimaryActionButton
                        viewModel.createMembershipOrder(
                            authorization = authorizationHeader,
                            plan = plan,
                            guestId = GuestIdentity.current(context),
                            channelSource = AppChannelSource.resolve(context),
                            launchAlipayPayment = { orderInfo ->
                                AlipayPaymentLauncher().pay(
                                    context as? Activity ?: error("无法获取当前页面，无法调起支付宝支付"),
                                    orderInfo
                                )
                            },
                            launchWeChatPayment = { WeChatPaymentLauncher(context).pay(it) }
                        )
                    },
                    enabled = selectedPlan != null && state.selectedPaymentAction != null,
                    isLoading = state.isCreatingOrder || state.isPaymentSubmitting
                )
            }
            state.memberContentError?.let { Text(it, color = Color.White, fontSize = 13.sp) }
            // Modules without an image URL are skipped, and each image is scaled to the full
            // width.
            state.memberPageContent.visibleModules.mapNotNull { it.displayImageUrl }.forEach { url ->
                AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
            }
            state.membershipContentProjects.forEach { project ->
                Text("· " + project.displayName, color = Color.White, fontSize = 13.sp)
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // Drawn after the scrolling column, so the QR dialog covers the page while a QR payment is in
    // progress.
    state.qrPayment?.let { payment ->
        MemberQRCodePaymentDialog(
            qrText = payment.qrText,
            orderNo = payment.orderNo,
            isChecking = state.isQrPolling,
            onCancel = viewModel::closeQRCodePayment,
            onConfirm = viewModel::confirmQRCodePayment
        )
    }
    // The binding prompt wins over any pending action message. Dismissing it also opens the
    // binding sheet, so the prompt always leads there.
    if (binding != null) {
        // A paid order without a contact phone asks for one before the success message.
        AppAlertDialog(
            onDismissRequest = viewModel::openPhoneBindingSheet,
            title = appLocalized("支付成功"),
            message = appLocalized(
                if (binding.mode == MemberPhoneBindingMode.GuestOrder) "支付已完成，建议绑定手机号，方便工程师联系您处理订单。"
                else "支付已完成，建议绑定账号手机号，方便工程师联系您处理订单。"
            ),
            confirmText = appLocalized("绑定手机号"),
            onConfirm = viewModel::openPhoneBindingSheet
        )
    } else {
        // Confirming or dismissing clears the message, so it shows once.
        state.actionMessage?.let { message ->
            AppAlertDialog(
                onDismissRequest = viewModel::consumeActionMessage,
                title = appLocalized("提示"),
                message = message,
                confirmText = appLocalized("确定"),
                onConfirm = viewModel::consumeActionMessage
            )
        }
    }
}
