package cn.lormenia.datarecovery.ui.main

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

internal fun onStepSelected(
    step: Int,
    rechargeUnlocked: Boolean,
    onOpenPlans: () -> Unit,
    sheetVisible: MutableState<Boolean>,
    secondaryDialogVisible: MutableState<Boolean>,
    selectedProject: MutableState<HomeContentProjectDto?>,
    attemptCount: MutableIntState,
    currentStep: MutableIntState,
) {
    // Step 4 without recharge unlocked only shows the sheet and opens plans, then returns, so
    // currentStep, attemptCount and the dialogs stay as they were.
    if (step == 4 && !rechargeUnlocked) {
        sheetVisible.value = true
        onOpenPlans()
        return
    }
    // Any open sheet, secondary dialog or selected project is cleared, so none of them carries
    // over to the new step.
    sheetVisible.value = false
    secondaryDialogVisible.value = false
    selectedProject.value = null
    // 切换到第 1 个标签时计数加 1
    if (step == 1) attemptCount.intValue = attemptCount.intValue + 1
    currentStep.intValue = step
}

internal fun submitNewPhone(
    token: String,
    onSubmit: (AuthSession) -> Unit,
    fallbackPhone: String,
    newPhone: String,
    newPhoneValue: String?
) {
    // Nothing is submitted when rawBearerToken() yields null; a null newPhoneValue falls back to
    // fallbackPhone.
    token.rawBearerToken()?.also {
        onSubmit(AuthSession(it, newPhoneValue ?: fallbackPhone, newPhone))
    }
}

private fun emptyAction() = Unit

/** 记录已同意权限说明，并关闭权限说明弹窗 */
private fun acceptPermissionNotice(
    preferences: SharedPreferences?,
    permissionNoticeAccepted: MutableState<Boolean>,
    permissionNoticeVisible: MutableState<Boolean>,
) {
    // Preferences must be non-null; a null throws here before either state changes. apply() writes
    // in the background while the UI updates at once.
    preferences!!.edit().putBoolean("permission_notice_accepted_v1", true).apply()
    permissionNoticeAccepted.value = true
    permissionNoticeVisible.value = false
}

// ── 首次安装恢复 Popup ────────────────────────────────────────────────────────

/** 记录首次安装恢复弹窗已关闭，并隐藏弹窗 */
private fun dismissFirstInstallRecoveryPopup(
    preferences: SharedPreferences?,
    popupVisible: MutableState<Boolean>,
) {
    preferences!!.edit().putBoolean("firstInstallRecoveryPopup.dismissed.v1", true).apply()
    popupVisible.value = false
}

/** 记录首次安装恢复弹窗已关闭，隐藏相关弹窗后打开会员套餐 */
private fun openPlansFromFirstInstallRecoveryPopup(
    preferences: SharedPreferences?,
    selectedProject: MutableState<HomeContentProjectDto?>,
    secondaryDialogVisible: MutableState<Boolean>,
    popupVisible: MutableState<Boolean>,
    attemptCount: MutableIntState,
    currentStep: MutableIntState,
) {
    // This is the same key that dismissFirstInstallRecoveryPopup writes, so leaving through either
    // path marks the popup as dismissed.
    preferences!!.edit().putBoolean("firstInstallRecoveryPopup.dismissed.v1", true).apply()
    // These states are cleared before openMembershipPlans receives them.
    selectedProject.value = null
    secondaryDialogVisible.value = false
    popupVisible.value = false
    openMembershipPlans(selectedProject, secondaryDialogVisible, attemptCount, currentStep)
}

internal fun onSecondaryDialogChange(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/** 权限说明弹窗正文；消息为空时使用本地化的默认文案。 */
@Composable
private fun PermissionNoticeBody(noticeState: MutableState<String?>) {
    val message = noticeState.value
    // Only null falls back to the default text; an empty string is passed through as it is.
    PermissionNoticeContent(message = message ?: appLocalized("权限使用说明正文"))
}

/** 把消息拆成文本块与链接块并渲染，点击链接块时通过 UriHandler 打开链接。 */
@Composable
private fun PermissionNoticeContent(message: String) {
    val uriHandler = LocalUriHandler.current

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        permissionNoticeBlocks(message).forEach { block ->
            when (block) {
                is PermissionNoticeBlock.Text ->
                    Text(
                        text = block.text,
                        modifier = Modifier.fillMaxWidth(),
                        color = TextSecondary,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        textAlign = TextAlign.Start,
                    )
                is PermissionNoticeBlock.Link ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // A failure to open the link is caught and ignored, so tapping it
                                // cannot crash the screen.
                                runCatching { uriHandler.openUri(block.url) }
                            },
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The weight lets the URL take the remaining width so the icon stays
                        // visible; long URLs are cut after two lines.
                        Text(
                            text = block.url,
                            modifier = Modifier.weight(1f),
                            color = BluePrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The icon is decorative, since the URL text beside it already carries the
                        // meaning.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                            contentDescription = null,
                            tint = BluePrimary,
                            modifier = Modifier.size(13.dp),
                        )
                    }
            }
        }
    }
}
