/*
 * Shows a full-screen form that collects a phone number and a verification code, then passes both,
 * with the device info, to the caller. The screen holds only its own input state: phone, code and
 * a resend countdown. Sending the code and submitting are left to onSendCode and onSubmit, and the
 * caller reports progress back through isSendingCode, isSubmitting and message. Typed input is
 * reduced to digits and checked against regexes, and those checks enable or disable the send link
 * and the confirm button. PhoneBindingFieldRow draws each labelled input line inside the white
 * card.
 */
package cn.lormenia.datarecovery.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.ui.components.AppPrimaryActionButton
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.StatusCancelled
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import kotlinx.coroutines.delay

/**
 * The caller must switch isSendingCode and isSubmitting on and off around its own work, and set
 * message to report the result, because the screen never clears these itself.
 */
@Composable
fun OrderContactPhoneBindingScreen(
    mode: OrderPhoneBindingMode,
    stableKey: String,
    deviceInfo: AndroidDeviceInfo,
    isSendingCode: Boolean,
    isSubmitting: Boolean,
    message: String?,
    onSendCode: (String) -> Unit,
    onSubmit: (String, String, AndroidDeviceInfo) -> Unit
) {
    // These states are keyed on stableKey, so passing a new key resets phone, code and countdown
    // to empty and zero. Recompositions that keep the same key leave them as they are.
    var phone by remember(stableKey) { mutableStateOf("") }
    var code by remember(stableKey) { mutableStateOf("") }
    var countdown by remember(stableKey) { mutableIntStateOf(0) }
    // The pattern needs exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more
    // digits. Input is capped at 11 digits, so phoneValid can only be true once the field is full.
    val phoneValid = remember(phone) { phone.matches(Regex("^1[3-9]\\d{9}$")) }
    // The code must be 4 to 6 digits. For example, "123" fails and "1234" passes. Input is capped
    // at 6 digits, so the upper bound can't be exceeded by typing.
    val codeValid = remember(code) { code.matches(Regex("^\\d{4,6}$")) }
    // The message is colored as a success only when it starts with the localized "code sent"
    // prefix. Any other text is shown in the StatusCancelled color.
    val messageSent = message != null && message.startsWith("验证码已发送：".appLocalized().trimEnd(' ', '：'))

    // Ticks the resend countdown down by one second per run
    LaunchedEffect(countdown) {
        // Each decrement changes the effect's key, which relaunches the effect. Starting from 60
        // it runs 60 times and stops at 0. At 0 the effect does nothing until a tap sets countdown
        // back to 60.
        if (countdown > 0) {
            delay(1000)
            countdown -= 1
        }
    }

    // The gradient fills the whole screen, and the system bar paddings keep the content clear of
    // the status and navigation bars.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(brush = Brush.verticalGradient(HomeGradientColors))
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier.fillMaxWidth().height(52.dp),
                contentAlignment = Alignment.Center
            ) {
                Text("绑定手机号".appLocalized(), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            // Only this inner column scrolls. The 52dp title bar above it stays fixed.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "请绑定手机号，方便工程师联系您处理订单".appLocalized(),
                    modifier = Modifier.padding(horizontal = 40.dp),
                    color = Color.White.copy(alpha = 0.86f),
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
                // The card draws its shadow before its white rounded background with clip = false,
                // so the shadow can spread outside the card's shape.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .shadow(elevation = 12.dp, shape = SmoothRoundedCornerShape(16.dp), clip = false)
                        .background(Color.White, SmoothRoundedCornerShape(16.dp))
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    PhoneBindingFieldRow(
                        title = "手机号".appLocalized(),
                        value = phone,
                        onValueChange = { phone = it.filter(Char::isDigit).take(11) },
                        placeholder = "请填写手机号".appLocalized(),
                        keyboardType = KeyboardType.Phone,
                        prefix = "+86"
                    )
                    // A 1dp translucent line separates the two field rows inside the card.
                    Box(
                        modifier = Modifier.fillMaxWidth().height(1.dp).background(TextTertiary.copy(alpha = 0.18f))
                    )
                    PhoneBindingFieldRow(
                        title = "验证码".appLocalized(),
                        value = code,
                        onValueChange = { code = it.filter(Char::isDigit).take(6) },
                        placeholder = "请输入验证码".appLocalized(),
                        keyboardType = KeyboardType.Number,
                        trailing = {
                            if (isSendingCode) {
                                // While a send is in flight, the spinner replaces the link, so no
                                // further send taps are possible until the caller clears
                                // isSendingCode.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = BluePrimary,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                // During the countdown the label shows the remaining seconds
                                // followed by the localized resend text. For example, with
                                // countdown at 42 it shows "42" plus that text.
                                val label = if (countdown > 0) countdown.toString() + "秒后重新发送".appLocalized() else "获取验证码".appLocalized()
                                // Sending is allowed only with a valid phone and a finished
                                // countdown. This also blocks repeat taps during the 60-second
                                // window.
                                val enabled = phoneValid && countdown == 0
                                Text(
                                    text = label,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(if (enabled) BluePrimary.copy(alpha = 0.1f) else TextTertiary.copy(alpha = 0.1f))
                                        .clickable(enabled = enabled) {
                                            // The countdown starts before onSendCode is called,
                                            // and the screen never resets it. The 60-second lock
                                            // therefore holds whatever the send outcome is, and
                                            // the caller reports that outcome through message.
                                            countdown = 60
                                            onSendCode(phone)
                                        }
                                        .padding(horizontal = 16.dp, vertical = 8.dp),
                                    color = if (enabled) BluePrimary else TextTertiary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                        }
                    )
                }
                // A null or blank message shows nothing. Otherwise the text is localized, and its
                // color comes from messageSent.
                if (!message.isNullOrBlank()) {
                    Text(
                        text = message.appLocalized(),
                        modifier = Modifier.fillMaxWidth().padding(start = 6.dp, top = 12.dp, end = 6.dp),
                        color = if (messageSent) Color.White else StatusCancelled,
                        fontSize = 13.sp
                    )
                }
                // The button is enabled only when both the phone and code checks pass. The current
                // phone, code and deviceInfo are read at click time and passed as they are.
                AppPrimaryActionButton(
                    title = "确认绑定".appLocalized(),
                    onClick = { onSubmit(phone, code, deviceInfo) },
                    modifier = Modifier.padding(top = 20.dp),
                    enabled = phoneValid && codeValid,
                    isLoading = isSubmitting
                )
                // GuestOrder mode gets its own footnote, and every other mode shares the second
                // text.
                Text(
                    text = if (mode == OrderPhoneBindingMode.GuestOrder) "绑定后会自动登录并继承当前游客订单".appLocalized() else "绑定后账号资料会同步更新".appLocalized(),
                    modifier = Modifier.padding(top = 12.dp),
                    color = Color.White.copy(alpha = 0.72f),
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Lays out one 56dp row: the title, with a minimum width of 100dp so both fields start at the same
 * offset, then an optional prefix, then a single-line field that takes the remaining width through
 * weight(1f), then optional trailing content at the end.
 */
@Composable
private fun PhoneBindingFieldRow(
    title: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    prefix: String? = null,
    trailing: (@Composable () -> Unit)? = null
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(title, color = TextPrimary, fontSize = 16.sp, modifier = Modifier.widthIn(min = 100.dp))
        prefix?.let {
            Text(it, color = TextPrimary, fontSize = 16.sp, modifier = Modifier.padding(end = 10.dp))
        }
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            textStyle = TextStyle(color = TextPrimary, fontSize = 16.sp),
            singleLine = true,
            cursorBrush = SolidColor(BluePrimary),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder is shown only while the value is empty. inner() is drawn
                    // after it, so the cursor and any text sit on top in the same start-aligned
                    // box.
                    if (value.isEmpty()) {
                        Text(placeholder, color = TextSecondary.copy(alpha = 0.72f), fontSize = 16.sp)
                    }
                    inner()
                }
            }
        )
        // The trailing content sits after the weighted field, so it keeps its own width and the
        // field shrinks to make room.
        trailing?.invoke()
    }
}
