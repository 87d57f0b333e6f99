/*
 * Renders the profile-editing page and ties its controls to a ProfileEditViewModel. The nickname
 * text and the WeChat-bound flag are held locally, while the avatar, saving and binding progress,
 * and one-shot results come from the view model's uiState. Picking an image starts an upload, and
 * Save sends the typed nickname together with the current avatar. Saved users, WeChat-bound users
 * and messages are each consumed once and then passed to the callbacks or shown in a dialog.
 * Top-level helpers choose the starting nickname, mask the phone number and turn stored avatar
 * paths into loadable URLs.
 */
package cn.lormenia.datarecovery.ui.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.data.auth.AuthUserDto
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.softInputSurface
import cn.lormenia.datarecovery.ui.theme.BluePale
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.BlueLight
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import coil.compose.AsyncImage
import java.util.Locale

@Composable
fun ProfileEditScreen(
    user: AuthUserDto?,
    fallbackPhone: String?,
    authorizationHeader: String?,
    onCancel: () -> Unit,
    onSaved: (AuthUserDto) -> Unit,
    onBindPhone: () -> Unit = {},
    onWeChatBound: (AuthUserDto) -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: ProfileEditViewModel = viewModel()
) {
    // collectAsState recomposes the screen on every new uiState, so every spinner, enabled flag
    // and dialog below follows the view model directly.
    val uiState by viewModel.uiState.collectAsState()
    // The application context, not the Activity, is what uploadAvatar and bindWeChat receive.
    val context = LocalContext.current.applicationContext
    // Keyed on the user id and fallbackPhone, so typed edits survive recomposition but are
    // replaced by a freshly derived nickname when either key changes; plain remember means the
    // text is not restored if the composition is recreated.
    var nickname by remember(user?.id, fallbackPhone) { mutableStateOf(initialProfileNickname(user, fallbackPhone)) }
    // A local copy lets a successful bind flip the row to bound before the caller supplies an
    // updated user; a changed hasBoundWechat on the prop resets it.
    var wechatBound by remember(user?.id, user?.hasBoundWechat) { mutableStateOf(user?.hasBoundWechat == true) }
    val initialAvatar = remember(user?.id, user?.avatar) { user?.avatar.orEmpty() }
    // Once an upload yields a URL it wins over the stored avatar, and that same value is what Save
    // sends.
    val currentAvatar = uiState.uploadedAvatarUrl ?: initialAvatar
    // Takes the first character of the trimmed nickname, or "我" when blank, uppercased with
    // Locale.ROOT so the result does not depend on device locale; "  bob" gives "B", "" gives "我".
    val avatarFallback = nickname.trim().take(1).ifBlank { "我" }.uppercase(Locale.ROOT)

    // The picker delivers null when the user backs out, and then nothing is uploaded.
    val avatarPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) viewModel.uploadAvatar(context, authorizationHeader, uri)
    }

    // Runs each time savedUser changes; the user is already captured in it before consumeSavedUser
    // is called, so onSaved still receives it.
    LaunchedEffect(uiState.savedUser) {
        uiState.savedUser?.let {
            viewModel.consumeSavedUser()
            onSaved(it)
        }
    }
    // Same one-shot pattern as above, and the local wechatBound flag is updated from the returned
    // user before the caller is told.
    LaunchedEffect(uiState.wechatBoundUser) {
        uiState.wechatBoundUser?.let {
            viewModel.consumeWeChatBoundUser()
            wechatBound = it.hasBoundWechat
            onWeChatBound(it)
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BluePrimary, BlueLight, BluePale)))
            .statusBarsPadding()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            ProfileEditNavigationBar(onCancel = onCancel)
            // weight(1f) bounds the scrolling column to the height left under the navigation bar,
            // which verticalScroll needs.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 104.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // The picker is launched with ImageOnly, so only still images reach uploadAvatar.
                ProfileAvatarEditor(
                    localAvatarUri = uiState.localAvatarUri,
                    avatarUrl = currentAvatar,
                    avatarInitial = avatarFallback,
                    isUploadingAvatar = uiState.isUploadingAvatar,
                    isSaving = uiState.isSaving,
                    onPickAvatar = {
                        avatarPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }
                )
                ProfileNicknameEditor(
                    nickname = nickname,
                    onNicknameChange = { nickname = it.take(30) }
                )
                // Phone binding is read straight from the user prop, with no local copy, unlike
                // WeChat.
                ProfileAccountBindingSection(
                    phoneBound = user?.hasBoundPhone == true,
                    phoneDisplay = maskedPhoneNumber(user?.phone),
                    wechatBound = wechatBound,
                    isBindingWechat = uiState.isBindingWechat,
                    onBindPhone = onBindPhone,
                    onBindWechat = { viewModel.bindWeChat(context, authorizationHeader) }
                )
                // Save is disabled for a nickname that is blank after trimming (for example "
                // "), and while a save or an avatar upload is running; the untrimmed nickname is
                // what saveProfile receives.
                ProfileSaveButton(
                    isSaving = uiState.isSaving,
                    canSave = nickname.trim().isNotEmpty() && !uiState.isSaving && !uiState.isUploadingAvatar,
                    onSave = { viewModel.saveProfile(authorizationHeader, nickname, currentAvatar) }
                )
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    // The dialog stays up while actionMessage is non-null, and both dismissing and confirming
    // consume it.
    uiState.actionMessage?.let { message ->
        AppAlertDialog(
            onDismissRequest = { viewModel.consumeActionMessage() },
            title = appLocalized("提示"),
            message = appLocalized(message),
            confirmText = appLocalized("确定"),
            onConfirm = { viewModel.consumeActionMessage() }
        )
    }
}

@Composable
private fun ProfileEditNavigationBar(onCancel: () -> Unit) {
    // The title sits centered in the Box while Cancel is aligned to the start, so the title stays
    // centered whatever the button's width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        TextButton(onClick = onCancel, modifier = Modifier.align(Alignment.CenterStart)) {
            Text(
                text = appLocalized("取消"),
                color = Color.White,
                fontSize = 16.sp
            )
        }
        Text(
            text = appLocalized("编辑资料"),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ProfileAvatarEditor(
    localAvatarUri: String?,
    avatarUrl: String?,
    avatarInitial: String,
    isUploadingAvatar: Boolean,
    isSaving: Boolean,
    onPickAvatar: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.12f))
            .border(0.8.dp, Color.White.copy(alpha = 0.18f), RoundedCornerShape(18.dp))
            .padding(vertical = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Taps are ignored during an upload or a save, so a new pick cannot start while either is
        // in flight.
        Box(
            modifier = Modifier
                .clickable(enabled = !isUploadingAvatar && !isSaving, onClick = onPickAvatar),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .size(92.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.9f))
                    .border(2.dp, Color.White.copy(alpha = 0.75f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A local URI is preferred so the picked image shows at once; a blank or null
                // remote value makes avatarModel blank and falls through to the initial letter.
                val avatarModel = localAvatarUri ?: avatarUrl?.normalizedProfileImageUrl()
                if (!avatarModel.isNullOrBlank()) {
                    AsyncImage(
                        model = avatarModel,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Text(
                        text = avatarInitial,
                        fontSize = 34.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = BluePrimary
                    )
                }
            }
            // Aligned to the bottom end of the outer Box, the camera badge overlaps the corner of
            // the 92dp avatar circle.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(BluePrimary),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.CameraAlt,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = Color.White
                )
            }
        }
        if (isUploadingAvatar) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
                Text(
                    text = appLocalized("头像上传中"),
                    fontSize = 13.sp,
                    color = Color.White
                )
            }
        } else {
            Text(
                text = appLocalized("点击修改头像"),
                fontSize = 13.sp,
                color = Color.White.copy(alpha = 0.86f)
            )
        }
    }
}

@Composable
private fun ProfileNicknameEditor(
    nickname: String,
    onNicknameChange: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SmoothRoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = appLocalized("昵称"),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            color = TextPrimary
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .softInputSurface()
                .padding(start = 14.dp, end = 14.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            BasicTextField(
                value = nickname,
                onValueChange = onNicknameChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = TextPrimary,
                    fontSize = 16.sp
                ),
                singleLine = true,
                cursorBrush = SolidColor(BluePrimary),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn only while the field is empty, and it sits
                        // under the inner text field in the same Box.
                        if (nickname.isEmpty()) {
                            Text(
                                text = appLocalized("请输入昵称"),
                                fontSize = 16.sp,
                                color = TextSecondary.copy(alpha = 0.72f)
                            )
                        }
                        innerTextField()
                    }
                }
            )
        }
    }
}

@Composable
private fun ProfileSaveButton(
    isSaving: Boolean,
    canSave: Boolean,
    onSave: () -> Unit
) {
    // Container colors are transparent in both states, so the visible fill comes from the
    // background modifier: full BluePrimary when enabled, 45% alpha when not.
    Button(
        onClick = onSave,
        enabled = canSave,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.White.copy(alpha = 0.82f)
        ),
        contentPadding = PaddingValues(0.dp, 0.dp),
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (canSave) BluePrimary else BluePrimary.copy(alpha = 0.45f))
    ) {
        if (isSaving) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
                Text(
                    text = appLocalized("保存中"),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        } else {
            Text(text = appLocalized("保存"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Returns the first candidate that is not null or blank, in this order: nickname, displayName,
 * first plus last name, the user's phone, fallbackPhone, email, and otherwise "". First and last
 * names are joined with no separator, so "Li" and "Lei" give "LiLei". With authProvider "apple", a
 * nickname of "Apple用户" and no displayName, that name pair wins. Only the first two candidates are
 * trimmed, and a phone chosen here is unmasked.
 */
internal fun initialProfileNickname(user: AuthUserDto?, fallbackPhone: String?): String {
    return listOf(
        validDisplayName(user?.nickname, user?.authProvider),
        validDisplayName(user?.displayName, user?.authProvider),
        listOfNotNull(user?.firstName?.takeIf { it.isNotBlank() }, user?.lastName?.takeIf { it.isNotBlank() })
            .joinToString("")
            .takeIf { it.isNotBlank() },
        user?.phone?.takeIf { it.isNotBlank() },
        fallbackPhone?.takeIf { it.isNotBlank() },
        user?.email?.takeIf { it.isNotBlank() }
    ).firstOrNull { !it.isNullOrBlank() } ?: ""
}

/**
 * Returns the trimmed name, or null when it is empty or matches one of the rejected placeholder
 * names.
 */
private fun validDisplayName(value: String?, authProvider: String?): String? {
    val trimmed = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val forbiddenNames = setOf(
        "Apple账户",
        "Apple用户",
        "Apple Account",
        "apple账户",
        "apple account",
        "微信用户"
    )
    // For the apple provider any name containing these substrings is rejected, so "My Account"
    // becomes null there but passes for other providers.
    if (authProvider.equals("apple", ignoreCase = true) &&
        (trimmed.contains("账户") || trimmed.contains("用户") || trimmed.contains("account", ignoreCase = true))
    ) {
        return null
    }
    // This set check is an exact, case-sensitive match on the trimmed value, so "微信用户" is rejected
    // but "微信用户1" is kept.
    return trimmed.takeIf { it !in forbiddenNames }
}

@Composable
private fun ProfileAccountBindingSection(
    phoneBound: Boolean,
    phoneDisplay: String,
    wechatBound: Boolean,
    isBindingWechat: Boolean,
    onBindPhone: () -> Unit,
    onBindWechat: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SmoothRoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = appLocalized("账号绑定"),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            color = TextPrimary,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // The phone row never shows a spinner because isLoading is fixed to false.
        AccountBindingRow(
            icon = Icons.Filled.PhoneIphone,
            title = appLocalized("手机号"),
            bound = phoneBound,
            boundText = phoneDisplay,
            isLoading = false,
            onBind = onBindPhone
        )
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
            thickness = 0.5.dp,
            color = Color(0.91f, 0.93f, 0.97f, 1f)
        )
        AccountBindingRow(
            icon = Icons.Filled.Forum,
            title = appLocalized("微信"),
            bound = wechatBound,
            boundText = appLocalized("已绑定"),
            isLoading = isBindingWechat,
            onBind = onBindWechat
        )
    }
}

@Composable
private fun AccountBindingRow(
    icon: ImageVector,
    title: String,
    bound: Boolean,
    boundText: String,
    isLoading: Boolean,
    onBind: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(modifier = Modifier.width(24.dp), contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = BluePrimary)
        }
        Text(
            text = title,
            fontSize = 15.sp,
            color = TextPrimary
        )
        Spacer(Modifier.weight(1f))
        // Loading is checked first, so a spinner replaces the label even when the row is already
        // bound; only the unbound state has a tappable button, so bound rows cannot start a new
        // bind.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = TextSecondary,
                strokeWidth = 2.dp
            )
        } else if (bound) {
            Text(boundText, fontSize = 14.sp, color = TextSecondary)
        } else {
            Text(
                text = appLocalized("去绑定"),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color.White,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(BluePrimary)
                    .clickable { onBind() }
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            )
        }
    }
}

/**
 * Trims the input, then chooses by character count. Eleven characters keep the first three and
 * last four, so "13812345678" becomes "138****5678". Seven to ten characters keep the first three
 * and last two, so "1234567" becomes "123****67". Empty input stays "". One to six characters
 * return the localized bound label instead of any digits. Length counts characters, so a "+" or
 * spaces inside count too.
 */
fun maskedPhoneNumber(phone: String?): String {
    val value = phone?.trim().orEmpty()
    return when {
        value.length == 11 -> "${value.take(3)}****${value.takeLast(4)}"
        value.length >= 7 -> "${value.take(3)}****${value.takeLast(2)}"
        value.isEmpty() -> value
        else -> appLocalized("已绑定")
    }
}

// 相对的上传路径拼接到服务器地址上。
internal fun String.normalizedProfileImageUrl(): String? {
    // Blank input returns null, which makes the avatar editor show the initial letter instead.
    val trimmed = trim().takeIf { it.isNotEmpty() } ?: return null
    // Absolute web URLs and content URIs are returned unchanged.
    if (trimmed.startsWith("http://") || trimmed.startsWith("https://") || trimmed.startsWith("content://")) {
        return trimmed
    }
    // Everything before the first "/uploads/" is dropped. For a base URL ending in "/api/", the
    // trailing "/" is removed first and then "/api", leaving the host root. "/uploads/a.png" is
    // appended to that root. Removing the two suffixes in the other order would leave "/api" in
    // place.
    val uploadsIndex = trimmed.indexOf("/uploads/")
    if (uploadsIndex >= 0) {
        val hostRoot = ApiClient.baseUrl.removeSuffix("/").removeSuffix("/api")
        return hostRoot + trimmed.substring(uploadsIndex)
    }
    // Other strings, including relative paths without "/uploads/", go to the image loader as they
    // are.
    return trimmed
}

/**
 * With a null user the preview shows an empty nickname, the "我" initial, no avatar and both
 * bindings unbound.
 */
@Preview
@Composable
private fun ProfileEditScreenPreview() {
    JifengDataRecoveryTheme {
        ProfileEditScreen(
            user = null,
            fallbackPhone = null,
            authorizationHeader = null,
            onCancel = {},
            onSaved = {},
            onWeChatBound = {}
        )
    }
}
