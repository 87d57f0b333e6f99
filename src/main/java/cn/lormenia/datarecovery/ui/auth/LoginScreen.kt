/*
 * Draws the sign-in page over a gradient: phone number plus SMS code, an agreement checkbox with
 * links, and a WeChat button that shows unless the system config turns third-party login off. Its
 * state lives in remembered holders that are passed, as holders, to sendVerifyCode, handleLogin,
 * handleWeChatLogin and openAgreement, so changes those make show up here by recomposition. Three
 * overlays follow that state: the consent prompt, the agreement text dialog and the generic alert.
 * Accepting the consent prompt writes the preference that AdAttributionPrivacy reads, so the
 * acceptance carries over to later launches.
 */
package cn.lormenia.datarecovery.ui.auth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import cn.lormenia.datarecovery.core.attribution.AdAttributionPrivacy
import cn.lormenia.datarecovery.core.auth.WeChatAuthLauncher
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.agreement.AgreementRepository
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.ui.agreement.buildAgreementText
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.AppPrimaryActionButton
import cn.lormenia.datarecovery.ui.components.softInputSurface
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.ButtonRadius
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import cn.lormenia.datarecovery.ui.theme.WeChatGreen
import kotlinx.coroutines.delay

/**
 * 手机号验证码登录 + 微信登录。登录成功只把会话交给 onLoggedIn，由调用方保存。
 */
@Composable
fun LoginScreen(
    onLoggedIn: (AuthSession) -> Unit,
    closeable: Boolean = false,
    onClose: () -> Unit = {},
    authRepository: AuthRepository = remember { AuthRepository() },
    agreementRepository: AgreementRepository = remember { AgreementRepository() },
) {
    val context = LocalContext.current
    // Coroutines started from the click handlers use this scope, which is cancelled when
    // LoginScreen leaves composition.
    val scope = rememberCoroutineScope()
    // Seconds left before another code may be requested; zero means the link is live.
    val countdown = remember { mutableIntStateOf(0) }
    // Drives the spinner on the login button; handleLogin and handleWeChatLogin both receive it.
    val isLoading = remember { mutableStateOf(false) }
    // Separate flag for the WeChat button, which ignores taps and shows a spinner while it is
    // true.
    val isWeChatLoading = remember { mutableStateOf(false) }
    // The checkbox for this visit only; it starts false on each new composition, unlike the stored
    // consent flag below.
    val agreedToTerms = remember { mutableStateOf(false) }
    // The same flag the welcome screen stores when the required agreements are accepted.
    val hasAcceptedRequiredAgreements = remember {
        mutableStateOf(AdAttributionPrivacy.hasAcceptedRequiredAgreements(context))
    }
    // A non-null value shows the generic alert at the bottom of this function; dismissing or
    // confirming sets it back to null.
    val alertMessage = remember { mutableStateOf<String?>(null) }
    // True shows the consent prompt; the handlers that receive this holder decide when to raise
    // it.
    val showAgreementConsent = remember { mutableStateOf(false) }
    val phoneNumber = remember { mutableStateOf("") }
    val verifyCode = remember { mutableStateOf("") }
    // A non-null value holds the agreement shown in the read-only text dialog.
    val agreementDialog = remember { mutableStateOf<AgreementDialogState?>(null) }
    // Built once from the context and kept across recompositions, so the handlers always get the
    // same launcher.
    val weChatAuthLauncher = remember { WeChatAuthLauncher(context) }
    // Third-party login stays on unless the system config turns it off.
    var weChatLoginEnabled by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        // A failed load leaves the default true, so the WeChat button still shows when the config
        // cannot be fetched.
        SystemConfigRepository().loadSystemConfig().onSuccess { weChatLoginEnabled = it.thirdPartyLoginEnabled }
    }
    // Keyed on the value itself: each decrement restarts the effect, which waits a second and
    // decrements again, so a countdown set to 60 reaches 0 after about 60 seconds and then stops.
    LaunchedEffect(countdown.intValue) {
        if (countdown.intValue > 0) {
            delay(1000)
            countdown.intValue -= 1
        }
    }

    // The status bar and navigation bar paddings keep the content clear of the system bars, which
    // the activity draws under.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // Vertical scrolling keeps the whole form reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The 48dp row is reserved even when closing is not offered, so the header text sits
            // at the same height in both modes.
            Box(modifier = Modifier.fillMaxWidth().height(48.dp)) {
                if (closeable) {
                    IconButton(
                        onClick = onClose,
                        modifier = Modifier.align(Alignment.CenterEnd).size(28.dp).background(Color.White, CircleShape),
                        content = ComposableSingletonsLoginScreenKt.closeIcon,
                    )
                }
            }
            Text(
                text = appLocalized("极风"),
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.White.copy(alpha = 0.2f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(appLocalized("欢迎来到极风数据恢复"), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(appLocalized("全能恢复，安全护航"), color = Color.White.copy(alpha = 0.9f), fontSize = 16.sp)
            Text(appLocalized("极速数据恢复：快扫快取，失而复得！"), color = Color.White.copy(alpha = 0.78f), fontSize = 13.sp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, SmoothRoundedCornerShape(16.dp))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                LoginInputField(
                    value = phoneNumber.value,
                    onValueChange = { phoneNumber.value = it.filter(Char::isDigit).take(11) },
                    placeholder = appLocalized("请输入手机号"),
                    keyboardType = KeyboardType.Phone,
                )
                LoginInputField(
                    value = verifyCode.value,
                    onValueChange = { verifyCode.value = it.filter(Char::isDigit).take(6) },
                    placeholder = appLocalized("请输入验证码"),
                    keyboardType = KeyboardType.Number,
                ) {
                    // While counting, the link reads for example 42秒后重新发送 and ignores taps; at
                    // zero it reads 获取验证码 again.
                    val counting = countdown.intValue > 0
                    Text(
                        text = if (counting) "${countdown.intValue}${appLocalized("秒后重新发送")}" else appLocalized("获取验证码"),
                        modifier = Modifier
                            .clickable(enabled = !counting) {
                                // Gets the state holders rather than their values, so it can start
                                // the countdown, raise an alert or open the consent prompt from
                                // its own coroutine.
                                sendVerifyCode(scope, countdown, agreedToTerms, hasAcceptedRequiredAgreements, alertMessage, showAgreementConsent, phoneNumber, authRepository)
                            }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        color = if (counting) TextTertiary else BluePrimary,
                        fontSize = 14.sp,
                    )
                }
                // Toggling flips only the local checkbox; the links open agreements through
                // openAgreement and leave it unchanged.
                LoginAgreementRow(
                    agreed = agreedToTerms.value,
                    onToggle = { agreedToTerms.value = !agreedToTerms.value },
                    onOpen = { openAgreement(scope, agreementDialog, agreementRepository, it) },
                )
            }
            // isLoading swaps the title for a spinner while a login is in flight.
            AppPrimaryActionButton(
                title = appLocalized("立即登录"),
                onClick = {
                    handleLogin(scope, isLoading, agreedToTerms, hasAcceptedRequiredAgreements, alertMessage, showAgreementConsent, phoneNumber, verifyCode, authRepository, context, onLoggedIn)
                },
                isLoading = isLoading.value,
            )
            // With third-party login off, the caption and the button are both left out.
            if (weChatLoginEnabled) {
                Text(
                    text = appLocalized("其它登录方式"),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Color.White.copy(alpha = 0.86f),
                    fontSize = 13.sp,
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .clip(RoundedCornerShape(ButtonRadius))
                        .background(WeChatGreen)
                        .clickable(enabled = !isWeChatLoading.value) {
                            // Taps are ignored while isWeChatLoading is true, and the label below
                            // is replaced by a spinner.
                            handleWeChatLogin(scope, isLoading, isWeChatLoading, agreedToTerms, hasAcceptedRequiredAgreements, alertMessage, showAgreementConsent, weChatAuthLauncher, authRepository, context, onLoggedIn)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    if (isWeChatLoading.value) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text(appLocalized("微信登录"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            // Bottom space so the last control does not sit flush against the navigation bar when
            // scrolled to the end.
            Spacer(Modifier.height(24.dp))
        }
    }

    // Rejecting only closes the prompt and stores nothing. Accepting writes the file and key that
    // AdAttributionPrivacy.hasAcceptedRequiredAgreements reads, and both names must stay equal for
    // the acceptance to count on the next launch; it also ticks the checkbox, so the user need not
    // tap it again.
    if (showAgreementConsent.value) {
        AlertDialog(
            onDismissRequest = { showAgreementConsent.value = false },
            title = { Text(appLocalized("协议提示")) },
            text = { Text(appLocalized("请先阅读并同意《用户协议》《隐私协议》《数据恢复协议》")) },
            dismissButton = {
                TextButton(onClick = { showAgreementConsent.value = false }, content = ComposableSingletonsLoginScreenKt.rejectText)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        context.getSharedPreferences("login_agreement_prefs", Context.MODE_PRIVATE)
                            .edit { putBoolean("accepted_required_agreements_v1", true) }
                        hasAcceptedRequiredAgreements.value = true
                        agreedToTerms.value = true
                        showAgreementConsent.value = false
                    },
                    content = ComposableSingletonsLoginScreenKt.agreeText,
                )
            },
        )
    }
    // remember keyed on the content rebuilds the styled text only when another agreement opens,
    // and the text scrolls inside a 360dp cap.
    agreementDialog.value?.let { dialog ->
        AlertDialog(
            onDismissRequest = { agreementDialog.value = null },
            title = { Text(appLocalized(dialog.title)) },
            text = {
                Text(
                    text = remember(dialog.content) { buildAgreementText(dialog.content) },
                    modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                    color = TextPrimary,
                    fontSize = 14.sp,
                )
            },
            confirmButton = {
                TextButton(onClick = { agreementDialog.value = null }, content = ComposableSingletonsLoginScreenKt.understoodText)
            },
        )
    }
    // Any handler can set alertMessage; both dismissing and confirming clear it, so each message
    // shows once.
    alertMessage.value?.let { message ->
        AppAlertDialog(
            onDismissRequest = { alertMessage.value = null },
            title = appLocalized("提示"),
            message = message,
            confirmText = appLocalized("确定"),
            onConfirm = { alertMessage.value = null },
        )
    }
}

/**
 * A single-line borderless field on the soft input surface, with an optional trailing slot; the
 * code field uses that slot for its send link.
 */
@Composable
private fun LoginInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    trailing: @Composable (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(50.dp).softInputSurface().padding(start = 18.dp, end = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text field all the width that the trailing slot leaves.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = TextPrimary, fontSize = 16.sp),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            cursorBrush = SolidColor(BluePrimary),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder shows only while value is empty and is drawn under
                    // innerTextField in the same Box, so the cursor appears at its start.
                    if (value.isEmpty()) Text(text = placeholder, color = TextSecondary.copy(alpha = 0.72f), fontSize = 16.sp)
                    innerTextField()
                }
            },
        )
        // The slot is left out when trailing is null, as it is for the phone field.
        trailing?.invoke()
    }
}

/** 勾选框 + “我已阅读并同意 《用户协议》、《隐私协议》和《数据恢复协议》”，每个链接打开协议弹窗。 */
@Composable
private fun LoginAgreementRow(
    agreed: Boolean,
    onToggle: () -> Unit,
    onOpen: (LoginAgreement) -> Unit,
) {
    // FlowRow lets the phrase and links wrap onto another line on narrow screens.
    FlowRow(verticalArrangement = Arrangement.Center) {
        // Only the circle and the leading phrase toggle agreement; the links open dialogs instead.
        Row(modifier = Modifier.clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = if (agreed) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                contentDescription = null,
                modifier = Modifier.padding(end = 6.dp).size(16.dp),
                tint = if (agreed) BluePrimary else TextTertiary,
            )
            Text(appLocalized("我已阅读并同意") + " ", color = TextSecondary, fontSize = 12.sp)
        }
        // Separators go before every entry but the first: 、 before the second, 和 before the rest,
        // so three entries read A、B和C.
        LoginAgreement.entries.forEachIndexed { index, agreement ->
            if (index > 0) {
                Text(appLocalized(if (index == 1) "、" else "和"), color = TextSecondary, fontSize = 12.sp)
            }
            Text(
                text = appLocalized(agreement.linkTitle),
                modifier = Modifier.clickable { onOpen(agreement) },
                color = BluePrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
