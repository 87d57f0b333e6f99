package cn.lormenia.datarecovery.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto

// Tab bar sizing and colour constants, a single tab button, and small
// callbacks that the tab bar and the screen use to update state and
// report selections.

private val TabBarHeight = 50.dp
private val TabBarTopPadding = 6.dp
private val TabIconContainerSize = 21.dp
private val TabIconLabelGap = 1.5.dp
private val TabLabelHeight = 16.dp
private val IosTabBlue = Color(0xFF2B71FD)
private val IosTabInactive = Color(0xFFCCCCCC)

private fun notifyTabSelected(onSelect: (Int) -> Unit, item: TabItem) {
    onSelect(item.index)
}

private fun notifyTabSelectedNested(onSelect: (Int) -> Unit, item: TabItem) {
    onSelect(item.index)
}

private fun serviceDescription(receiver: SemanticsPropertyReceiver) {
    receiver.contentDescription = appLocalized("客服")
    receiver.role = Role.Button
}

/**
 * This selects index 2 whatever was tapped.
 */
private fun selectSecondTab(onSelect: (Int) -> Unit) { onSelect(2) }

@Composable
private fun TabButton(
    item: TabItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val tint = if (selected) IosTabBlue else IosTabInactive
    // This label feeds both the semantics and the visible text, so the two always agree.
    val label = appLocalized(item.label)
    Box(
        modifier = modifier
            .height(TabBarHeight)
            .semantics {
                contentDescription = label
                role = Role.Button
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopCenter
    ) {
        // The stacked height is 6 + 21 + 1.5 + 16 = 44.5 dp, which leaves 5.5 dp of the 50 dp tab
        // at the bottom.
        Column(
            modifier = Modifier.padding(top = TabBarTopPadding),
            verticalArrangement = Arrangement.spacedBy(TabIconLabelGap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The Box semantics already carry the label, so the icon stays undescribed and is not
            // read twice.
            Icon(
                painter = painterResource(item.iconRes),
                contentDescription = null,
                modifier = Modifier.size(TabIconContainerSize),
                tint = tint
            )
            // The fixed 16 dp height matches the 16 sp line height, and one line keeps long labels
            // from pushing the tab taller.
            Text(
                text = label,
                modifier = Modifier.height(TabLabelHeight),
                color = tint,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp, lineHeight = 16.sp)
            )
        }
    }
}

private fun setStringStateFirst(state: MutableState<String>, value: String) { state.value = value }

private fun setStringStateSecond(state: MutableState<String>, value: String) { state.value = value }

private fun setStringStateThird(state: MutableState<String>, value: String) { state.value = value }

private fun setIntStateFirst(state: MutableIntState, value: Int) { state.intValue = value }

private fun setIntStateSecond(state: MutableIntState, value: Int) { state.intValue = value }

private fun setIntStateThird(state: MutableIntState, value: Int) { state.intValue = value }

private fun setIntStateFourth(state: MutableIntState, value: Int) { state.intValue = value }

private fun setDtoState(state: MutableState<HomeContentProjectDto?>, dto: HomeContentProjectDto?) { state.value = dto }

private fun invertFlag(value: Boolean) = !value

// Gating for the permission notice and the first-install popup.
fun shouldScheduleFirstInstallPopup(
    hasAcceptedPermissionNotice: Boolean,
    isPermissionNoticeVisible: Boolean,
    isFirstInstallPopupDismissed: Boolean
): Boolean {
    // The popup is scheduled only when the notice has been accepted, is no longer on screen and
    // the popup was never dismissed. If any one of these fails, nothing is scheduled, so it never
    // opens over the notice.
    return hasAcceptedPermissionNotice &&
        !isPermissionNoticeVisible &&
        !isFirstInstallPopupDismissed
}

fun shouldShowPermissionNotice(
    hasAcceptedRequiredAgreements: Boolean,
    hasAcceptedPermissionNotice: Boolean
): Boolean {
    // The notice appears only after the required agreements are accepted, and stops appearing once
    // the notice itself is accepted.
    return hasAcceptedRequiredAgreements && !hasAcceptedPermissionNotice
}
