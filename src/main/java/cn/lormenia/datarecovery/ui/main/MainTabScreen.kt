package cn.lormenia.datarecovery.ui.main

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.lormenia.datarecovery.R

private const val FirstInstallPopupPrefs = "first_install_popup_prefs"
/**
 * Renaming this key makes stored dismissals unreadable, so the popup shows again.
 */
private const val FirstInstallPopupDismissedKey = "firstInstallRecoveryPopup.dismissed.v1"
private const val FirstInstallPopupDelayAfterHomeReadyMs = 1_200L
private const val PermissionNoticePrefs = "permission_notice_prefs"
private const val PermissionNoticeAcceptedKey = "permission_notice_accepted_v1"
/**
 * This stops only at whitespace, angle brackets and quotes, so sentence punctuation right after a
 * link falls inside the match.
 */
private val PermissionNoticeUrlRegex = Regex("""https?://[^\s<>"']+""")
/**
 * Covers full-width CJK marks as well as ASCII.
 */
private val PermissionNoticeLinkTrailingPunctuation = setOf(
    '\u3002',
    '\uFF0C',
    '\u3001',
    '\uFF1B',
    '\uFF1A',
    '\uFF01',
    '\uFF1F',
    '.',
    ',',
    ';',
    ':',
    '!',
    '?',
    ')',
    '）',
    ']',
    '】'
)
private val TabBarHeight = 50.dp
private val TabBarTopPadding = 6.dp
private val TabIconContainerSize = 21.dp
private val TabIconLabelGap = 1.5.dp
private val TabLabelHeight = 16.dp
private val CenterServiceOuterSize = 60.dp
private val CenterServiceInnerSize = 50.dp
private val CenterServiceOffsetY = (-20).dp
private val IosTabBlue = Color(0xFF2B71FD)
private val IosTabInactive = Color(0xFFCCCCCC)
private val IosCenterServiceGradient = Brush.radialGradient(
    colors = listOf(Color(0xFF99BBFF), Color(0xFF4886FF))
)
private val IosMainRootBlue = Color(0xFF4785F7) // #4785F7
private val IosMainRootProfileBlue = Color(0xFFA8C7FF) // #A8C7FF
private val IosMainRootHiddenBlue = Color(0xFFEBF2FF) // #EBF2FF

/**
 * Index 2 is used by neither side list.
 */
private val LeftTabs = listOf(
    TabItem(0, "首页", R.drawable.ic_tab_home),
    TabItem(1, "订单", R.drawable.ic_tab_orders)
)
private val RightTabs = listOf(
    TabItem(3, "帮助", R.drawable.ic_tab_help),
    TabItem(4, "我的", R.drawable.ic_tab_profile)
)

// Strips an optional "Bearer " prefix (case-insensitive); blank values yield null.
private fun String?.rawBearerToken(): String? {
    val raw = this?.trim()?.takeIf { it.isNotBlank() } ?: return null
    val bearerPrefix = "Bearer "
    return if (raw.startsWith(bearerPrefix, ignoreCase = true)) {
        // The prefix check guarantees the first space is the one after "Bearer", so "bearer  abc "
        // yields "abc"; a prefix with nothing after it yields null.
        raw.substringAfter(" ").trim().takeIf { it.isNotBlank() }
    } else {
        raw
    }
}
