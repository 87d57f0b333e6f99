/*
 * Drives a two-step flow for binding or changing the account's phone number. When a current phone
 * exists, the user first re-enters it. The second step takes a new number and an SMS code. Input
 * text, the current step, the resend countdown and local errors live in composable state. Sending
 * codes, submitting and the success or action results go through ChangePhoneViewModel and its
 * uiState. Every message, whether success, action or validation, surfaces through one shared alert
 * dialog.
 */
package cn.lormenia.datarecovery.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.BluePale
import cn.lormenia.datarecovery.ui.theme.BlueLight
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import kotlinx.coroutines.delay

/**
 * Step index for re-entering the currently bound phone.
 */
private const val StepOldPhone = 0

/**
 * Step index for entering the new phone and code.
 */
private const val StepNewPhone = 1

@Composable
fun ChangePhoneScreen(currentPhone: String?, authorizationHeader: String?, onBack: () -> Unit, onPhoneChanged: (newPhone: String, userId: String?, shouldLogout: Boolean) -> Unit, modifier: Modifier = Modifier, viewModel: ChangePhoneViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // A null or blank current phone means first binding, which skips the old-phone step entirely.
    val isFirstBinding = currentPhone.isNullOrBlank()
    val initialStep = if (isFirstBinding) StepNewPhone else StepOldPhone
    // Keyed on isFirstBinding, so if currentPhone flips between blank and non-blank the step is
    // re-initialised to the matching first step.
    var step by remember(isFirstBinding) { mutableIntStateOf(initialStep) }
    var oldPhone by remember { mutableStateOf("") }
    var newPhone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Seconds left before another code may be sent; 0 means sending is allowed.
    var countdown by remember { mutableIntStateOf(0) }
    // Local validation error, kept apart from the view model's actionMessage; setting it opens the
    // dialog.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val isValidOldPhone = oldPhone.isValidMainlandPhone()
    val isValidNewPhone = newPhone.isValidMainlandPhone()
    // Accepts 4 to 6 digits; input is capped at 6 by the change handler, so "123" is invalid and
    // "1234" and "123456" are valid.
    val isValidCode = code.matches(Regex("^\\d{4,6}$"))
    // Ticks the resend countdown down by one every second.
    LaunchedEffect(countdown) {
        // Each decrement changes the effect key, which cancels and relaunches it, so the ticks
        // chain from 60 down to 0 over about a minute and stop at 0.
        if (countdown > 0) {
            delay(1000)
            countdown--
        }
    }
    // Each newly sent code restarts the countdown.
    LaunchedEffect(uiState.sentCodeSerial) {
        // A serial of 0 means no code has been sent yet; each increment reruns this keyed effect
        // and restarts the countdown at 60, which in turn kicks off the ticking effect.
        if (uiState.sentCodeSerial > 0) countdown = 60
    }
    Box(modifier = modifier
        .fillMaxSize()
        .background(Brush.verticalGradient(listOf(BluePrimary, BlueLight, BluePale)))) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The title reflects the mode: binding when there was no phone, changing otherwise.
            ChangePhoneNavigationBar(title = appLocalized(if (isFirstBinding) "绑定手机号" else "修改手机号"), onBack = onBack)
            // weight(1f) gives the scrollable form all height below the navigation bar; the large
            // bottom padding plus the trailing spacer leave room below the last button.
            Column(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 104.dp), verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start) {
                // Both phone handlers drop non-digits and keep at most 11 characters, and the code
                // handler keeps at most 6 digits. Next compares the typed phone to currentPhone by
                // exact string equality; a mismatch only raises the error dialog and the step
                // stays the same. Send is re-checked against countdown == 0 besides the button's
                // own enabled state. Submit passes a null old phone when binding for the first
                // time.
                if (!isFirstBinding && step == StepOldPhone) ChangePhoneOldVerificationSection(oldPhone = oldPhone, onOldPhoneChange = {
                    oldPhone = it.filter { c -> c.isDigit() }.take(11)
                }, isLoading = uiState.isSubmitting, isValidOldPhone = isValidOldPhone, onNext = {
                    if (oldPhone != currentPhone) errorMessage = appLocalized("输入的手机号与当前账号绑定的手机号不一致") else step = StepNewPhone
                }) else ChangePhoneNewBindingSection(newPhone = newPhone, onNewPhoneChange = {
                    newPhone = it.filter { c -> c.isDigit() }.take(11)
                }, verifyCode = code, onVerifyCodeChange = {
                    code = it.filter { c -> c.isDigit() }.take(6)
                }, countdown = countdown, isSendingCode = uiState.isSendingCode, isSubmitting = uiState.isSubmitting, isFirstBinding = isFirstBinding, isValidNewPhone = isValidNewPhone, isValidCode = isValidCode, onSendCode = {
                    if (countdown == 0) viewModel.sendCode(newPhone)
                }, onSubmit = {
                    viewModel.submit(authorizationHeader, if (isFirstBinding) null else oldPhone, newPhone, code, isFirstBinding)
                })
                Spacer(Modifier.height(40.dp))
            }
        }
    }
    // Copied into a local val so the nullable property can be smart-cast in the dialog callbacks
    // below.
    val success = uiState.success
    // Priority is success, then actionMessage, then errorMessage. For example, if both
    // actionMessage and errorMessage are set, the action message shows first and the error appears
    // after it is consumed.
    val message = success?.message ?: uiState.actionMessage ?: errorMessage
    // The first callback clears only the action message or the local error; when a success is
    // present it does nothing, so the success dialog stays until the last callback runs.
    if (message != null) AppAlertDialog({
        if (success == null) {
            if (uiState.actionMessage != null) viewModel.consumeActionMessage() else errorMessage = null
        }
    }, appLocalized("提示"), appLocalized(message), appLocalized("确定"), {
        if (success != null) {
            // The success is consumed before onPhoneChanged; the values passed on come from the
            // local snapshot, so they remain available after it is cleared.
            viewModel.consumeSuccess()
            onPhoneChanged(success.newPhone, success.userId, success.shouldLogout)
        } else if (uiState.actionMessage != null) viewModel.consumeActionMessage() else errorMessage = null
    })
}

@Composable
private fun ChangePhoneNavigationBar(title: String, onBack: () -> Unit) {
    Box(modifier = Modifier
        .fillMaxWidth()
        .background(BluePrimary)
        .statusBarsPadding()
        .height(54.dp)
        .padding(horizontal = 4.dp), contentAlignment = Alignment.Center) {
        TextButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) { Text(text = appLocalized("关闭"), color = Color.White, fontSize = 16.sp) }
        Text(text = title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}

@Composable
private fun ChangePhoneOldVerificationSection(oldPhone: String, onOldPhoneChange: (String) -> Unit, isLoading: Boolean, isValidOldPhone: Boolean, onNext: () -> Unit) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ChangePhonePrompt(appLocalized("请输入当前账号绑定的手机号进行验证"))
        ChangePhoneCard {
            ChangePhoneFieldRow(title = appLocalized("旧手机号"), value = oldPhone, onValueChange = onOldPhoneChange, placeholder = appLocalized("请输入旧手机号"), keyboardType = KeyboardType.Phone, prefix = "+86")
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFE2E8F0))
        }
        Spacer(Modifier.height(20.dp))
        ChangePhonePrimaryButton(title = appLocalized("下一步"), isLoading = isLoading, enabled = isValidOldPhone && !isLoading, onClick = onNext)
    }
}

@Composable
private fun ChangePhoneNewBindingSection(newPhone: String, onNewPhoneChange: (String) -> Unit, verifyCode: String, onVerifyCodeChange: (String) -> Unit, countdown: Int, isSendingCode: Boolean, isSubmitting: Boolean, isFirstBinding: Boolean, isValidNewPhone: Boolean, isValidCode: Boolean, onSendCode: () -> Unit, onSubmit: () -> Unit) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ChangePhonePrompt(appLocalized("请输入新的手机号并获取验证码"))
        ChangePhoneCard {
            ChangePhoneFieldRow(title = appLocalized("新手机号"), value = newPhone, onValueChange = onNewPhoneChange, placeholder = appLocalized("请填写手机号"), keyboardType = KeyboardType.Phone, prefix = "+86")
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFE2E8F0))
            ChangePhoneCodeFieldRow(title = appLocalized("验证码"), value = verifyCode, onValueChange = onVerifyCodeChange, placeholder = appLocalized("请输入验证码"), sendCodeTitle = if (countdown > 0) "$countdown${appLocalized("秒后重新发送")}" else appLocalized("获取验证码"), canSendCode = isValidNewPhone && countdown == 0 && !isSendingCode, isSendingCode = isSendingCode, onSendCode = onSendCode)
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFE2E8F0))
        }
        Spacer(Modifier.height(20.dp))
        ChangePhonePrimaryButton(title = appLocalized(if (isFirstBinding) "确认绑定" else "确认修改"), isLoading = isSubmitting, enabled = isValidNewPhone && isValidCode && !isSubmitting, onClick = onSubmit)
    }
}

@Composable
private fun ChangePhonePrompt(text: String) {
    Text(text = text, modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 40.dp)
        .padding(bottom = 10.dp), color = Color.White.copy(alpha = 0.86f), fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
}

@Composable
private fun ChangePhoneCard(content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .clip(SmoothRoundedCornerShape(16.dp))
        .background(Color.White)
        .padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = content)
}

@Composable
private fun ChangePhoneFieldRow(title: String, value: String, onValueChange: (String) -> Unit, placeholder: String, keyboardType: KeyboardType, prefix: String? = null, trailing: @Composable (() -> Unit)? = null) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(text = title, modifier = Modifier.width(100.dp), color = TextPrimary, fontSize = 16.sp)
        if (prefix != null) Text(text = prefix, modifier = Modifier.padding(start = 8.dp, end = 8.dp), color = TextPrimary, fontSize = 16.sp)
        BasicTextField(value = value, onValueChange = onValueChange, modifier = Modifier.weight(1f), textStyle = TextStyle(color = TextPrimary, fontSize = 16.sp), keyboardOptions = KeyboardOptions(keyboardType = keyboardType), singleLine = true, cursorBrush = SolidColor(BluePrimary), decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.CenterStart) {
                if (value.isEmpty()) Text(text = placeholder, color = TextSecondary.copy(alpha = 0.72f), fontSize = 16.sp)
                innerTextField()
            }
        })
        trailing?.invoke()
    }
}

@Composable
private fun ChangePhoneCodeFieldRow(title: String, value: String, onValueChange: (String) -> Unit, placeholder: String, sendCodeTitle: String, canSendCode: Boolean, isSendingCode: Boolean, onSendCode: () -> Unit) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(text = title, modifier = Modifier
            .width(100.dp)
            .padding(top = 16.dp), color = TextPrimary, fontSize = 16.sp)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            BasicTextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), textStyle = TextStyle(color = TextPrimary, fontSize = 16.sp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, cursorBrush = SolidColor(BluePrimary), decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    if (value.isEmpty()) Text(text = placeholder, color = TextSecondary.copy(alpha = 0.72f), fontSize = 16.sp)
                    innerTextField()
                }
            })
            ChangePhoneSendCodeButton(title = sendCodeTitle, enabled = canSendCode, isLoading = isSendingCode, onClick = onSendCode)
        }
    }
}

@Composable
private fun ChangePhoneSendCodeButton(title: String, enabled: Boolean, isLoading: Boolean, onClick: () -> Unit) {
    // Enabled and disabled states differ only by tint (primary or gray at 10% alpha) and text
    // colour. The clickable is disabled along with them. While loading, a small spinner replaces
    // the label.
    Box(modifier = Modifier
        .padding(start = 10.dp)
        .clip(RoundedCornerShape(6.dp))
        .background((if (enabled) BluePrimary else Color.Gray).copy(alpha = 0.1f))
        .clickable(enabled = enabled, onClick = onClick)
        .padding(horizontal = 16.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
        if (isLoading) CircularProgressIndicator(modifier = Modifier.size(14.dp), color = BluePrimary, strokeWidth = 2.dp) else Text(text = title, color = if (enabled) BluePrimary else TextTertiary, fontSize = 14.sp, maxLines = 1)
    }
}

@Composable
private fun ChangePhonePrimaryButton(title: String, isLoading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // When loading, a spinner appears beside the title rather than replacing it. Disabled colours
    // keep the brand blue at half alpha.
    Button(onClick = onClick, modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 4.dp)
        .height(50.dp), enabled = enabled, shape = RoundedCornerShape(25.dp), colors = ButtonDefaults.buttonColors(containerColor = BluePrimary, contentColor = Color.White, disabledContainerColor = BluePrimary.copy(alpha = 0.5f), disabledContentColor = Color.White.copy(alpha = 0.82f)), contentPadding = PaddingValues(vertical = 0.dp)) {
        if (isLoading) Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            Text(text = title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        } else Text(text = title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Requires exactly 11 digits starting with 1 and a second digit from 3 to 9. For example,
 * "12345678901" fails on the second digit, and a 10-digit string fails on length.
 */
private fun String.isValidMainlandPhone(): Boolean = matches(Regex("^1[3-9]\\d{9}$"))

@Preview
@Composable
private fun ChangePhoneScreenPreview() {
    // A non-blank sample phone makes the preview open on the old-phone verification step.
    JifengDataRecoveryTheme {
        ChangePhoneScreen(
            currentPhone = "18888888888",
            authorizationHeader = "Bearer debug",
            onBack = {},
            onPhoneChanged = { _, _, _ -> }
        )
    }
}
