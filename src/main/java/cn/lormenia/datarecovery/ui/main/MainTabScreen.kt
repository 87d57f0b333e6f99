/*
 * Hosts the app's main five-tab screen and the message center that slides over it, and holds all
 * of their shared state. MainTabScreen creates the state, runs the effects that load the unread
 * count, the permission notice text and the first-install popup, and passes everything to
 * MainTabScreenContent. That function keeps each visited tab composed and stacked, shows only the
 * selected tab, and overlays the tab bar, the permission dialog or the popup. Navigation between
 * sections works by writing state through small helpers such as openOrders, openMembershipPlans
 * and onTabSelected. Two SharedPreferences flags record that the permission notice was accepted
 * and that the first-install popup was dismissed, so neither appears again once set.
 */
package cn.lormenia.datarecovery.ui.main

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import cn.lormenia.datarecovery.R
import cn.lormenia.datarecovery.core.attribution.AdAttributionPrivacy
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.config.trimmedNonEmpty
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.data.message.MessageRepository
import cn.lormenia.datarecovery.ui.PermissionNoticeAcceptedKey
import cn.lormenia.datarecovery.ui.PermissionNoticePrefs
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.PushPopContainer
import cn.lormenia.datarecovery.ui.components.pushPopTransform
import cn.lormenia.datarecovery.ui.customer.CustomerServiceScreen
import cn.lormenia.datarecovery.ui.help.HelpScreen
import cn.lormenia.datarecovery.ui.home.HomeScreen
import cn.lormenia.datarecovery.ui.message.MessageCenterScreen
import cn.lormenia.datarecovery.ui.orders.OrdersScreen
import cn.lormenia.datarecovery.ui.profile.ProfileScreen
import cn.lormenia.datarecovery.ui.recovery.RecoveryOrderScreen
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import kotlin.math.min
import kotlinx.coroutines.delay

/**
 * SharedPreferences file for the first-install popup; only FirstInstallPopupDismissedKey is read
 * or written in it here.
 */
private const val FirstInstallPopupPrefs = "first_install_popup_prefs"
private const val FirstInstallPopupDismissedKey = "firstInstallRecoveryPopup.dismissed.v1"
/**
 * Wait after the home tab reports its first content and before the popup conditions are checked a
 * second time.
 */
private const val FirstInstallPopupDelayAfterHomeReadyMs = 1_200L
/**
 * Matches http or https followed by a run of characters that are not whitespace, angle brackets or
 * quotes, so punctuation stuck to the end of a URL is captured too and has to be trimmed
 * afterwards.
 */
private val PermissionNoticeUrlRegex = Regex("""https?://[^\s<>"']+""")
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
/**
 * The outer size is the clickable area of the centre button and the inner size is the visible
 * gradient circle, which leaves a 5dp margin on each side.
 */
private val CenterServiceOuterSize = 60.dp
private val CenterServiceInnerSize = 50.dp
/**
 * A negative offset raises the centre button 20dp above the top of the tab bar, so it overlaps the
 * page above.
 */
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
 * The side tabs use indices 0, 1, 3 and 4; index 2 has no entry here and is reached only through
 * the raised centre button.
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
    // Surrounding whitespace is trimmed first, so "  Bearer  abc " becomes "Bearer  abc" before
    // the prefix test.
    val raw = this?.trim()?.takeIf { it.isNotBlank() } ?: return null
    val bearerPrefix = "Bearer "
    return if (raw.startsWith(bearerPrefix, ignoreCase = true)) {
        // The token is the text after the first space, trimmed again, so "Bearer  abc" gives
        // "abc"; a prefix with nothing after it gives null.
        raw.substringAfter(" ").trim().takeIf { it.isNotBlank() }
    } else {
        raw
    }
}

/**
 * Owns every piece of state shared by the tabs, the message center and the dialogs, runs the
 * effects that load data and decide on popups, and hands the state objects to MainTabScreenContent
 * so children change navigation by writing them.
 */
@Composable
fun MainTabScreen(userId: String?, userPhone: String?, authorizationHeader: String?, pendingMessageId: String? = null, onPendingMessageConsumed: () -> Unit = {}, onSessionUpdated: (AuthSession) -> Unit, onLogout: () -> Unit, onLoginRequired: () -> Unit = {}) {
    // The application context keys the remembered preferences, so they are created once for the
    // screen rather than once per activity context.
    val context = LocalContext.current.applicationContext
    // One repository instance is shared by the permission-notice effect and the first-install
    // popup effect.
    val systemConfigRepository = remember { SystemConfigRepository() }
    val firstInstallPopupPrefs = remember(context) { context.getSharedPreferences(FirstInstallPopupPrefs, Context.MODE_PRIVATE) }
    val permissionNoticePrefs = remember(context) { context.getSharedPreferences(PermissionNoticePrefs, Context.MODE_PRIVATE) }
    // Read again on every recomposition rather than remembered; it is a key of the permission
    // notice effect, so a new value seen on recomposition restarts that effect.
    val hasAcceptedRequiredAgreements = AdAttributionPrivacy.hasAcceptedRequiredAgreements(context)
    
    // The initial value comes from preferences; acceptPermissionNotice later sets both the stored
    // flag and this state.
    val hasAcceptedPermissionNotice = remember { mutableStateOf(permissionNoticePrefs.getBoolean(PermissionNoticeAcceptedKey, false)) }
    val showPermissionNotice = remember { mutableStateOf(false) }
    val permissionNoticeTitle = remember { mutableStateOf<String?>(null) }
    val permissionNoticeMessage = remember { mutableStateOf<String?>(null) }
    // Tab indices are 0 home, 1 orders, 2 customer service, 3 help and 4 profile, as used by
    // MainTabContent.
    val selectedTab = remember { mutableIntStateOf(0) }
    val unreadMessageCount = remember { mutableIntStateOf(0) }
    // ordersPageIndex holds the orders page to open, 0 to 3, and ordersPageRequest is a counter
    // bumped on each request so OrdersScreen sees a new value even when the page is unchanged.
    val ordersPageIndex = remember { mutableIntStateOf(0) }
    val ordersPageRequest = remember { mutableIntStateOf(0) }
    // A counter that goes up with each request for the membership plans and is handed to
    // ProfileScreen.
    val membershipRequest = remember { mutableIntStateOf(0) }
    // This flag doubles as the detail-visible state given to every tab, so any tab opening a
    // detail view hides the tab bar and changes the root background.
    val hideTabBar = remember { mutableStateOf(false) }
    val selectedRecoveryProject = remember { mutableStateOf<HomeContentProjectDto?>(null) }
    val showFirstInstallPopup = remember { mutableStateOf(false) }
    // Set once by HomeScreen's initial-content callback; the popup effect does nothing until it is
    // true.
    val isHomeInitialContentReady = remember { mutableStateOf(false) }
    val showMessageCenter = remember { mutableStateOf(false) }
    val highlightedMessageId = remember { mutableStateOf<String?>(null) }
    // Set when the profile tab is tapped while logged out; the effect below consumes it after
    // login.
    val openProfileAfterLogin = remember { mutableStateOf(false) }
    val messageListReloadVersion = remember { mutableIntStateOf(0) }
    
    // Derived from the header on each recomposition, so a header that holds only whitespace or
    // only the prefix counts as logged out.
    val isLoggedIn = authorizationHeader.rawBearerToken() != null
    val saveableStateHolder = rememberSaveableStateHolder()
    // Indices of tabs that have been selected at least once; entries are only ever set to true, so
    // a visited tab stays composed.
    val initializedTabs = remember { mutableStateMapOf<Int, Boolean>() }
    LaunchedEffect(pendingMessageId) {
        // Null or blank ids do nothing, and "  42 " becomes "42" before the message center opens
        // with that message highlighted.
        val trimmed = pendingMessageId?.trim().orEmpty().takeIf(String::isNotEmpty) ?: return@LaunchedEffect
        highlightedMessageId.value = trimmed
        showMessageCenter.value = true
        // The caller is told only after a non-blank id has been taken over, so a blank id is never
        // reported as consumed.
        onPendingMessageConsumed()
    }
    
    // The profile's bell shows the unread count from the start; the message center keeps it current.
    LaunchedEffect(authorizationHeader) {
        // Runs again whenever the header changes; a null header skips loading, and a failed load
        // leaves the previous count in place.
        val header = authorizationHeader ?: return@LaunchedEffect
        MessageRepository().loadMessages(header).onSuccess { list -> unreadMessageCount.intValue = list.count { it.isUnread } }
    }

    // Keyed on both values, so it fires on whichever changes last: a login with the flag set
    // selects the profile tab with the tab bar showing, then clears the flag.
    LaunchedEffect(isLoggedIn, openProfileAfterLogin.value) {
        if (isLoggedIn && openProfileAfterLogin.value) {
            selectedRecoveryProject.value = null
            hideTabBar.value = false
            selectedTab.intValue = ProfileTabIndex
            openProfileAfterLogin.value = false
        }
    }
    
    // Recording the tab here is what keeps it composed after the user moves to another tab.
    LaunchedEffect(selectedTab.intValue) {
        initializedTabs[selectedTab.intValue] = true
    }
    
    LaunchedEffect(hasAcceptedRequiredAgreements, hasAcceptedPermissionNotice.value) {
        if (shouldShowPermissionNotice(hasAcceptedRequiredAgreements, hasAcceptedPermissionNotice.value)) {
            // Hidden while the configuration loads, so the dialog does not show before its text
            // arrives.
            showPermissionNotice.value = false
            // On failure the title and message stay null and the dialog falls back to its
            // localized default text.
            systemConfigRepository.loadSystemConfig().onSuccess { systemConfigDto ->
                permissionNoticeTitle.value = systemConfigDto.permissionNoticeTitle.trimmedNonEmpty()
                permissionNoticeMessage.value = systemConfigDto.permissionNoticeContent.trimmedNonEmpty()
            }
            // Shown whether or not the load succeeded.
            showPermissionNotice.value = true
        } else {
            showPermissionNotice.value = false
        }
    }
    
    // Any key change cancels a running instance, including one waiting in the delay, and starts
    // over with the new values.
    LaunchedEffect(hasAcceptedPermissionNotice.value, showPermissionNotice.value, isHomeInitialContentReady.value) {
        // Nothing happens until the home tab has reported its first content.
        if (!isHomeInitialContentReady.value) return@LaunchedEffect
        if (!shouldScheduleFirstInstallPopup(
                hasAcceptedPermissionNotice.value,
                showPermissionNotice.value,
                firstInstallPopupPrefs.getBoolean(FirstInstallPopupDismissedKey, false)
            )
        ) {
            return@LaunchedEffect
        }
        // A failed configuration load or a disabled popup ends the effect without showing
        // anything.
        val systemConfigDto = systemConfigRepository.loadSystemConfig().getOrNull() ?: return@LaunchedEffect
        if (!systemConfigDto.firstInstallPopupEnabled) return@LaunchedEffect
        delay(FirstInstallPopupDelayAfterHomeReadyMs)
        
        // Conditions are checked again because the user may have left the home tab during the delay.
        if (selectedTab.intValue == 0 &&
            !hideTabBar.value &&
            shouldScheduleFirstInstallPopup(
                hasAcceptedPermissionNotice.value,
                showPermissionNotice.value,
                firstInstallPopupPrefs.getBoolean(FirstInstallPopupDismissedKey, false)
            )
        ) {
            showFirstInstallPopup.value = true
        }
    }
    
    // Active only while the message center is open; clearing the highlight keeps a later plain
    // opening from highlighting the old message.
    BackHandler(enabled = showMessageCenter.value) {
        showMessageCenter.value = false
        highlightedMessageId.value = null
    }
    // The content's parameter is forwarded as showMsg, so the content picks the message center or
    // the tab root from the value the container supplies.
    PushPopContainer(
        showMessageCenter.value,
        { !it },
        Modifier.fillMaxSize(),
        "messageCenterNav"
    ) {
        // hideTabBar is passed as tabBarHiddenState, and MainTabContent later uses it as each
        // tab's detail-visible flag.
        MainTabScreenContent(
            authorizationHeader = authorizationHeader,
            userId = userId,
            userPhone = userPhone,
            highlightedMessageIdState = highlightedMessageId,
            messageCenterState = showMessageCenter,
            selectedTabState = selectedTab,
            tabBarHiddenState = hideTabBar,
            isLoggedIn = isLoggedIn,
            onLoginRequired = onLoginRequired,
            preferences = permissionNoticePrefs,
            tabLoadedMap = initializedTabs,
            saveableStateHolder = saveableStateHolder,
            onSessionUpdated = onSessionUpdated,
            onLogout = onLogout,
            onHomeContentReady = { isHomeInitialContentReady.value = true },
            selectedProjectState = selectedRecoveryProject,
            pageIndexState = ordersPageIndex,
            ordersPageRequestState = ordersPageRequest,
            unreadCountState = unreadMessageCount,
            membershipRequestState = membershipRequest,
            openProfileAfterLoginState = openProfileAfterLogin,
            permissionVisibleState = showPermissionNotice,
            permissionTitleState = permissionNoticeTitle,
            permissionBodyState = permissionNoticeMessage,
            permissionAcceptedState = hasAcceptedPermissionNotice,
            firstInstallState = showFirstInstallPopup,
            firstInstallPreferences = firstInstallPopupPrefs,
            showMsg = it,
        )
    }
}

// Small state readers and writers for the main tab screen, plus helpers that reset or open its
// sections.

private const val ProfileTabIndex = 4

/**
 * These readers return intValue during composition, so the composable that calls them recomposes
 * when the value changes.
 */
private fun MutableIntState.readTabIndex(): Int = intValue
private fun MutableIntState.readPageIndex(): Int = intValue
private fun MutableIntState.readRequestCount(): Int = intValue

/**
 * Called with the tab-bar-hidden flag, which the tab pages use as their detail-visible state.
 */
private fun MutableState<Boolean>.setDialogOpen(value: Boolean) {
    this.value = value
}

private fun MutableState<HomeContentProjectDto?>.readSelectedProject(): HomeContentProjectDto? = value

private fun MutableIntState.readCounter(): Int = intValue

/**
 * Clears any selected project and closes the detail dialog, then switches to the profile tab and
 * records a new membership selection request.
 */
private fun openMembershipPlans(
    selectedProjectState: MutableState<HomeContentProjectDto?>,
    detailDialogOpenState: MutableState<Boolean>,
    tabIndexState: MutableIntState,
    membershipSelectionRequestState: MutableIntState
) {
    setDtoState(selectedProjectState, null)
    // The only caller passes the tab-bar-hidden flag as this argument, so closing the "detail
    // dialog" shows the tab bar again.
    detailDialogOpenState.setDialogOpen(value = false)
    setIntState(tabIndexState, ProfileTabIndex)
    // Incrementing rather than setting gives each call a new value, so a repeated request still
    // differs from the last even when the tab index is already ProfileTabIndex.
    setIntState(membershipSelectionRequestState, membershipSelectionRequestState.readCounter() + 1)
}

/**
 * Leaves any open project, shows the tab bar, stores the requested orders page, bumps the request
 * counter and switches to the orders tab; all of these are state writes the next composition
 * reads.
 */
private fun openOrders(
    selectedProjectState: MutableState<HomeContentProjectDto?>,
    detailDialogOpenState: MutableState<Boolean>,
    pageIndexState: MutableIntState,
    pageSelectionRequestState: MutableIntState,
    tabIndexState: MutableIntState,
    targetPageIndex: Int
) {
    setDtoState(selectedProjectState, null)
    detailDialogOpenState.setDialogOpen(value = false)
    // Out-of-range pages are clamped, so 7 opens page 3 and -1 opens page 0.
    setIntState(pageIndexState, targetPageIndex.coerceIn(0, 3))
    // The bump lets OrdersScreen tell a new request for the same page apart from the last one.
    setIntState(pageSelectionRequestState, pageSelectionRequestState.readRequestCount() + 1)
    setIntState(tabIndexState, 1)
}

// Content of the main tab screen for the current showMsg state: it shows either the message
// center or the tab root with its tab pages, tab bar, permission dialog and first-install popup.
@Composable
private fun MainTabScreenContent(
    authorizationHeader: String?,
    userId: String?,
    userPhone: String?,
    highlightedMessageIdState: MutableState<String?>,
    messageCenterState: MutableState<Boolean>,
    selectedTabState: MutableIntState,
    tabBarHiddenState: MutableState<Boolean>,
    isLoggedIn: Boolean,
    onLoginRequired: () -> Unit,
    preferences: SharedPreferences,
    tabLoadedMap: SnapshotStateMap<Int, Boolean>,
    saveableStateHolder: SaveableStateHolder,
    onSessionUpdated: (AuthSession) -> Unit,
    onLogout: () -> Unit,
    onHomeContentReady: () -> Unit,
    selectedProjectState: MutableState<HomeContentProjectDto?>,
    pageIndexState: MutableIntState,
    ordersPageRequestState: MutableIntState,
    unreadCountState: MutableIntState,
    membershipRequestState: MutableIntState,
    openProfileAfterLoginState: MutableState<Boolean>,
    permissionVisibleState: MutableState<Boolean>,
    permissionTitleState: MutableState<String?>,
    permissionBodyState: MutableState<String?>,
    permissionAcceptedState: MutableState<Boolean>,
    firstInstallState: MutableState<Boolean>,
    firstInstallPreferences: SharedPreferences,
    showMsg: Boolean,
) {
    if (showMsg) {
        // Closing clears the highlight as the back handler does; the unread count it reports is
        // what ProfileScreen later displays.
        MessageCenterScreen(
            authorizationHeader,
            {
                messageCenterState.value = false
                highlightedMessageIdState.value = null
            },
            Modifier.fillMaxSize(),
            highlightedMessageIdState.value,
            onUnreadCountChange = { unreadCountState.intValue = it }
        )
    } else {
        // The root background shows behind the stacked tab pages and is chosen from the selected
        // tab and the tab-bar flag.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    mainRootBackgroundColor(
                        selectedTabState.readTabIndex(),
                        tabBarHiddenState.value
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Each composed page is keyed by its index so its composition stays attached to that
            // tab. For example, after visiting 0, 1 and 2 and returning to 1, pages 0 and 1 are
            // composed while 2, 3 and 4 are not.
            listOf(0, 1, 2, 3, 4).forEach { index ->
                val isSelected = index == selectedTabState.readTabIndex()
                // 已加载过的 tab 留在组合中以保留状态；索引 2 的 tab 只在选中时组合。
                val shouldRender = isSelected || (index != 2 && tabLoadedMap[index] == true)
                if (shouldRender) {
                    key(index) {
                        // All composed pages overlap at full size. The selected page sits at
                        // zIndex 1 above the rest at 0, and applyGraphicsAlpha hides the unselected
                        // ones. Unselected pages also consume every pointer event, so taps never
                        // reach an invisible page.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .zIndex(if (isSelected) 1f else 0f)
                                .graphicsLayer { applyGraphicsAlpha(isSelected) }
                                .then(if (isSelected) Modifier else Modifier.pointerInput(Unit, mainTabPointerConsumer)),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Keying by tab index keeps each tab's saved state separate, so the
                            // customer service tab, which leaves composition when deselected, gets
                            // its saved state back when it returns.
                            saveableStateHolder.SaveableStateProvider(key = index) {
                                MainTabContent(
                                    index,
                                    authorizationHeader,
                                    userId,
                                    userPhone,
                                    onSessionUpdated,
                                    onLogout,
                                    onLoginRequired,
                                    onHomeContentReady,
                                    { messageCenterState.value = true },
                                    selectedProjectState,
                                    tabBarHiddenState,
                                    pageIndexState,
                                    ordersPageRequestState,
                                    selectedTabState,
                                    unreadCountState,
                                    membershipRequestState
                                )
                            }
                        }
                    }
                }
            }

            // Composed only while no detail view is open; zIndex 2 keeps it above every page.
            if (!tabBarHiddenState.value) {
                CustomTabBar(
                    selectedTab = selectedTabState.readTabIndex(),
                    onTabSelected = {
                        onTabSelected(
                            it,
                            isLoggedIn,
                            onLoginRequired,
                            openProfileAfterLoginState,
                            tabBarHiddenState,
                            selectedProjectState,
                            ordersPageRequestState,
                            selectedTabState
                        )
                    },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .zIndex(2f)
                )
            }

            // The permission dialog takes precedence: the first-install popup is only composed
            // while the permission dialog is not visible, so the popup appears after agreement has
            // hidden the dialog. The dismiss handler is empty and outside taps are off, so
            // acceptPermissionNotice is the path in this code that clears permissionVisibleState. A
            // null title or body falls back to the localized default text.
            if (permissionVisibleState.value) {
                AppAlertDialog(
                    onDismissRequest = {},
                    title = permissionTitleState.value ?: appLocalized("权限使用说明"),
                    message = permissionBodyState.value ?: appLocalized("权限使用说明正文"),
                    confirmText = appLocalized("同意并继续"),
                    onConfirm = { acceptPermissionNotice(preferences, permissionAcceptedState, permissionVisibleState) },
                    dismissOnClickOutside = false,
                    messageTextAlign = TextAlign.Start,
                    width = 320.dp
                ) {
                    // The body slot renders the message as text and tappable link blocks instead
                    // of plain text.
                    PermissionNoticeBody(permissionBodyState)
                }
            } else if (firstInstallState.value) {
                // zIndex 3 puts the popup and its scrim above both the pages and the tab bar.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .zIndex(3f),
                    contentAlignment = Alignment.TopStart
                ) {
                    FirstInstallRecoveryPopup(
                        onRestore = {
                            openPlansFromFirstInstallRecoveryPopup(
                                firstInstallPreferences,
                                selectedProjectState,
                                tabBarHiddenState,
                                firstInstallState,
                                selectedTabState,
                                membershipRequestState
                            )
                        },
                        onLater = { dismissFirstInstallRecoveryPopup(firstInstallPreferences, firstInstallState) }
                    )
                }
            }
        }
    }
}

// Shows the screen for the selected bottom tab.
@Composable
private fun MainTabContent(
    tab: Int,
    authorizationHeader: String?,
    userId: String?,
    userPhone: String?,
    onSessionUpdated: (AuthSession) -> Unit,
    onLogout: () -> Unit,
    onLoginRequired: () -> Unit,
    onHomeContentReady: () -> Unit,
    onOpenMessages: () -> Unit,
    selectedProject: MutableState<HomeContentProjectDto?>,
    showDetail: MutableState<Boolean>,
    ordersTab: MutableIntState,
    ordersPageRequest: MutableIntState,
    selectedTab: MutableIntState,
    unreadCount: MutableIntState,
    membershipRequest: MutableIntState
) {
    // Any index outside 0 to 4 renders nothing.
    when (tab) {
        0 -> {
            val activeProject = selectedProject.readSelectedProject()
            // The push transition is chosen only when moving from no project to a project; every
            // other change, such as going back to the home list, uses the other direction.
            AnimatedContent(
                targetState = activeProject,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = { pushPopTransform(targetState != null && initialState == null) },
                label = "homeRecoveryPush"
            ) { project ->
                if (project != null) {
                    // Leaving the recovery screen clears the project and the detail flag together,
                    // which brings back the home list and the tab bar.
                    RecoveryOrderScreen(
                        project = project,
                        authorizationHeader = authorizationHeader,
                        userPhone = userPhone,
                        onBack = {
                            setDtoState(selectedProject, null)
                            showDetail.value = false
                        },
                        onOpenOrders = { openOrders(selectedProject, showDetail, ordersTab, ordersPageRequest, selectedTab, 1) },
                        onSessionUpdated = onSessionUpdated
                    )
                } else {
                    // Selecting a project both pushes the recovery screen and hides the tab bar.
                    HomeScreen(
                        onProjectSelected = {
                            setDtoState(selectedProject, it)
                            showDetail.value = true
                        },
                        onInitialContentReady = onHomeContentReady
                    )
                }
            }
        }
        // The orders screen reads the tab and request values as they are at composition time.
        1 -> OrdersScreen(
            authorizationHeader = authorizationHeader,
            userId = userId,
            userPhone = userPhone,
            initialTab = ordersTab.readPageIndex(),
            tabRequest = ordersPageRequest.readRequestCount(),
            onDetailVisibleChange = { showDetail.value = it },
            onSessionUpdated = onSessionUpdated
        )
        // A guest talks to customer service under the guest id that owns the guest's orders.
        2 -> CustomerServiceScreen(
            authorizationHeader = authorizationHeader,
            userId = userId ?: GuestIdentity.current(LocalContext.current),
            userPhone = userPhone.orEmpty()
        )
        // The help screen reports its own detail view through the shared flag, so the tab bar
        // hides while a help detail shows.
        3 -> HelpScreen(onDetailVisibleChange = { showDetail.value = it })
        // "My orders" passes 0, and an order-status entry forwards its own code. Customer service
        // selects tab 2, which is the customer service index above.
        4 -> ProfileScreen(
            authorizationHeader = authorizationHeader,
            userId = userId,
            userPhone = userPhone,
            onLogout = onLogout,
            onLoginRequired = onLoginRequired,
            onOpenMessages = onOpenMessages,
            onOpenMyOrders = {
                openOrders(selectedProject, showDetail, ordersTab, ordersPageRequest, selectedTab, 0)
            },
            onOpenOrderStatus = {
                openOrders(selectedProject, showDetail, ordersTab, ordersPageRequest, selectedTab, it)
            },
            onOpenCustomerService = {
                showDetail.value = false
                setIntState(selectedTab, 2)
            },
            onPhoneChanged = { newPhone, newUserId ->
                submitNewPhone(authorizationHeader.orEmpty(), onSessionUpdated, userId.orEmpty(), newPhone, newUserId)
            },
            onSessionUpdated = onSessionUpdated,
            onDetailVisibleChange = { showDetail.value = it },
            membershipRequest = membershipRequest.readCounter(),
            unreadCount = unreadCount.readCounter()
        )
    }
}

/**
 * Zero alpha stops a page from drawing while it stays composed and laid out, which keeps its state
 * and scroll position.
 */
internal fun GraphicsLayerScope.applyGraphicsAlpha(visible: Boolean) {
    alpha = if (visible) 1f else 0f
}

/**
 * The permission notice body is split into plain text blocks and link blocks so that links can be
 * rendered as tappable rows.
 */
private sealed interface PermissionNoticeBlock {
    data class Text(val text: String) : PermissionNoticeBlock
    data class Link(val url: String) : PermissionNoticeBlock
}

private fun permissionNoticeBlocks(message: String): List<PermissionNoticeBlock> {
    val blocks = mutableListOf<PermissionNoticeBlock>()
    var cursor = 0

    PermissionNoticeUrlRegex.findAll(message).forEach { match ->
        val link = match.value.trimEnd { it in PermissionNoticeLinkTrailingPunctuation }
        if (link.isNotEmpty()) {
            appendPermissionNoticeText(message.substring(cursor, match.range.first), blocks)
            blocks += PermissionNoticeBlock.Link(link)
            cursor = match.range.first + match.value.length
        }
    }

    // Text after the last link, or the whole message when there are no links, is added here.
    appendPermissionNoticeText(message.substring(cursor), blocks)
    // A message that normalizes to nothing, such as "" or only newlines, yields no blocks and is
    // returned as one Text block holding the raw message.
    return blocks.ifEmpty { listOf(PermissionNoticeBlock.Text(message)) }
}

private fun appendPermissionNoticeText(text: String, blocks: MutableList<PermissionNoticeBlock>) {
    // Collapse runs of three or more newlines into a single blank line.
    val displayText = text
        .replace("\r\n", "\n")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()
    if (displayText.isNotEmpty()) {
        blocks += PermissionNoticeBlock.Text(displayText)
    }
}

/**
 * The hidden tab bar wins over the tab: profile with a detail view open uses the hidden colour,
 * and profile alone uses the profile colour.
 */
private fun mainRootBackgroundColor(selectedTab: Int, isTabBarHidden: Boolean): Color {
    return when {
        isTabBarHidden -> IosMainRootHiddenBlue
        selectedTab == ProfileTabIndex -> IosMainRootProfileBlue
        else -> IosMainRootBlue
    }
}

@Composable
private fun FirstInstallRecoveryPopup(
    onRestore: () -> Unit,
    onLater: () -> Unit
) {
    // The scrim's empty click handler with no indication absorbs taps, so nothing under the popup
    // reacts and taps outside the two hit areas do nothing.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.48f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        // Popup image is 769 x 1192; width leaves 48dp of margin and is capped at 342dp.
        val popupWidth = min(maxOf(0f, this.maxWidth.value - 48f), 342f)
        // The box's own height comes from aspectRatio; this matching value is used only to place
        // the hit areas.
        val popupHeight = popupWidth * 1192f / 769f
        Box(
            modifier = Modifier
                .width(popupWidth.dp)
                .aspectRatio(769f / 1192f),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(R.drawable.first_install_recovery_popup),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
            )
            // Hit areas are image pixel coordinates scaled to the popup size.
            FirstInstallPopupHitArea(
                accessibilityLabel = "稍后再说",
                x = (57f * popupWidth / 769f).dp,
                y = (popupHeight * 911f / 1192f).dp,
                width = (291f * popupWidth / 769f).dp,
                height = (popupHeight * 109f / 1192f).dp,
                onClick = onLater
            )
            // At a 312dp width the "restore" area starts near x 170.8dp on the same row as the
            // "later" area.
            FirstInstallPopupHitArea(
                accessibilityLabel = "立即恢复",
                x = (421f * popupWidth / 769f).dp,
                y = (popupHeight * 911f / 1192f).dp,
                width = (290f * popupWidth / 769f).dp,
                height = (popupHeight * 109f / 1192f).dp,
                onClick = onRestore
            )
        }
    }
}

@Composable
private fun FirstInstallPopupHitArea(
    accessibilityLabel: String,
    x: Dp,
    y: Dp,
    width: Dp,
    height: Dp,
    onClick: () -> Unit
) {
    // The offset is applied before size, so the area is positioned inside the popup box; the
    // semantics give it a button role and label because the image itself has no description.
    Box(
        modifier = Modifier
            .offset(x = x, y = y)
            .size(width = width, height = height)
            .semantics {
                contentDescription = accessibilityLabel
                role = Role.Button
            }
            .clickable(onClick = onClick)
    )
}

@Composable
private fun CustomTabBar(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // navigationBarsPadding lies inside the white background, so the white extends under the
    // system navigation bar while the 50dp row stays above it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .navigationBarsPadding()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(TabBarHeight),
            contentAlignment = Alignment.TopCenter
        ) {
            // After the 24dp of padding and the 72dp spacer, the four weighted tabs split the
            // remaining width equally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                LeftTabs.forEach { item ->
                    TabButton(
                        item = item,
                        selected = selectedTab == item.index,
                        onClick = { onTabSelected(item.index) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Leaves room for the raised centre service button
                Spacer(modifier = Modifier.width(72.dp))
                RightTabs.forEach { item ->
                    TabButton(
                        item = item,
                        selected = selectedTab == item.index,
                        onClick = { onTabSelected(item.index) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // The parent aligns to TopCenter, so this box is centred over the spacer, and the
            // raise places the 60dp clickable area from 20dp above the bar to 40dp into it.
            Box(
                modifier = Modifier
                    .offset(y = CenterServiceOffsetY)
                    .size(CenterServiceOuterSize)
                    .semantics { serviceDescription(this) }
                    .clickable { selectServiceTab(onTabSelected) },
                contentAlignment = Alignment.Center
            ) {
                // The shadow is applied before the circular background, so it is drawn around the
                // gradient circle and below it.
                Box(
                    modifier = Modifier
                        .size(CenterServiceInnerSize)
                        .shadow(
                            elevation = 4.dp,
                            shape = CircleShape,
                            ambientColor = Color.Black.copy(alpha = 0.1f),
                            spotColor = Color.Black.copy(alpha = 0.1f)
                        )
                        .background(
                            brush = IosCenterServiceGradient,
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_tab_service),
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}

// Tab bar sizing and colour constants, a single tab button, and small
// callbacks that the tab bar and the screen use to update state and
// report selections.

private fun serviceDescription(receiver: SemanticsPropertyReceiver) {
    // Supplies the label and button role for the centre button, whose icon has no description of
    // its own.
    receiver.contentDescription = appLocalized("客服")
    receiver.role = Role.Button
}

/**
 * Goes through the same tab selection path as the side tabs, so the resets in onTabSelected also
 * apply to the service tab.
 */
private fun selectServiceTab(onSelect: (Int) -> Unit) { onSelect(2) }

@Composable
private fun TabButton(
    item: TabItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same colour tints both the icon and the label.
    val tint = if (selected) IosTabBlue else IosTabInactive
    // The localized label is used both as the visible text and as the accessibility description.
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
        Column(
            modifier = Modifier.padding(top = TabBarTopPadding),
            verticalArrangement = Arrangement.spacedBy(TabIconLabelGap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(item.iconRes),
                contentDescription = null,
                modifier = Modifier.size(TabIconContainerSize),
                tint = tint
            )
            // A fixed 16dp height matching a 16sp line height and a single line keeps every label
            // the same height.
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

private fun setIntState(state: MutableIntState, value: Int) { state.intValue = value }

private fun setDtoState(state: MutableState<HomeContentProjectDto?>, dto: HomeContentProjectDto?) { state.value = dto }

// Gating for the permission notice and the first-install popup.
fun shouldScheduleFirstInstallPopup(
    hasAcceptedPermissionNotice: Boolean,
    isPermissionNoticeVisible: Boolean,
    isFirstInstallPopupDismissed: Boolean
): Boolean {
    return hasAcceptedPermissionNotice &&
        !isPermissionNoticeVisible &&
        !isFirstInstallPopupDismissed
}

/**
 * The permission notice is due only after the required agreements have been accepted and before
 * the notice itself has been.
 */
fun shouldShowPermissionNotice(
    hasAcceptedRequiredAgreements: Boolean,
    hasAcceptedPermissionNotice: Boolean
): Boolean {
    return hasAcceptedRequiredAgreements && !hasAcceptedPermissionNotice
}

/**
 * Handles a tap on any tab bar button, including the centre service button; it either defers a
 * logged-out profile tap to the login flow or resets the overlay state and selects the tab.
 */
internal fun onTabSelected(
    tab: Int,
    isLoggedIn: Boolean,
    onLoginRequired: () -> Unit,
    openProfileAfterLogin: MutableState<Boolean>,
    tabBarHidden: MutableState<Boolean>,
    selectedProject: MutableState<HomeContentProjectDto?>,
    ordersPageRequest: MutableIntState,
    selectedTab: MutableIntState,
) {
    // The profile tab while logged out only marks the profile to open after login and asks for
    // login, then returns, so selectedTab, ordersPageRequest and the tab bar stay as they were.
    if (tab == ProfileTabIndex && !isLoggedIn) {
        openProfileAfterLogin.value = true
        onLoginRequired()
        return
    }
    // Any pending profile request, hidden tab bar or selected project is cleared, so none of them
    // carries over to the new tab.
    openProfileAfterLogin.value = false
    tabBarHidden.value = false
    selectedProject.value = null
    // 切换到第 1 个标签时计数加 1
    if (tab == 1) ordersPageRequest.intValue = ordersPageRequest.intValue + 1
    // The tab is selected last, after the state it depends on has been reset.
    selectedTab.intValue = tab
}

internal fun submitNewPhone(
    authorizationHeader: String,
    onSubmit: (AuthSession) -> Unit,
    currentUserId: String,
    newPhone: String,
    newUserId: String?
) {
    // Nothing is submitted when rawBearerToken() yields null; a null newUserId falls back to
    // currentUserId.
    authorizationHeader.rawBearerToken()?.also {
        // The session carries the token without its Bearer prefix.
        onSubmit(AuthSession(it, newUserId ?: currentUserId, newPhone))
    }
}

/** 记录已同意权限说明，并关闭权限说明弹窗 */
private fun acceptPermissionNotice(
    preferences: SharedPreferences?,
    permissionNoticeAccepted: MutableState<Boolean>,
    permissionNoticeVisible: MutableState<Boolean>,
) {
    // apply() updates the in-memory preferences at once and saves to disk in the background.
    // Setting accepted to true also restarts both gating effects, which then keep the notice
    // hidden and allow the popup.
    preferences!!.edit().putBoolean(PermissionNoticeAcceptedKey, true).apply()
    permissionNoticeAccepted.value = true
    permissionNoticeVisible.value = false
}

// ── 首次安装恢复 Popup ────────────────────────────────────────────────────────

/** 记录首次安装恢复弹窗已关闭，并隐藏弹窗 */
private fun dismissFirstInstallRecoveryPopup(
    preferences: SharedPreferences?,
    popupVisible: MutableState<Boolean>,
) {
    // Once this flag is stored, shouldScheduleFirstInstallPopup returns false, so the popup does
    // not come back.
    preferences!!.edit().putBoolean(FirstInstallPopupDismissedKey, true).apply()
    popupVisible.value = false
}

/** 记录首次安装恢复弹窗已关闭，隐藏相关弹窗后打开会员套餐 */
private fun openPlansFromFirstInstallRecoveryPopup(
    preferences: SharedPreferences?,
    selectedProject: MutableState<HomeContentProjectDto?>,
    tabBarHidden: MutableState<Boolean>,
    popupVisible: MutableState<Boolean>,
    selectedTab: MutableIntState,
    membershipRequest: MutableIntState,
) {
    // Persisted as in the "later" path, so choosing "restore" also stops the popup from being
    // shown again.
    preferences!!.edit().putBoolean(FirstInstallPopupDismissedKey, true).apply()
    selectedProject.value = null
    tabBarHidden.value = false
    popupVisible.value = false
    // The tab-bar flag is passed as the detail-dialog state, so openMembershipPlans clears it
    // again, selects the profile tab and bumps the membership request.
    openMembershipPlans(selectedProject, tabBarHidden, selectedTab, membershipRequest)
}

/** 权限说明弹窗正文；消息为空时使用本地化的默认文案。 */
@Composable
private fun PermissionNoticeBody(noticeState: MutableState<String?>) {
    val message = noticeState.value
    // A null message uses the same localized default as the dialog's message argument.
    PermissionNoticeContent(message = message ?: appLocalized("权限使用说明正文"))
}

/** 把消息拆成文本块与链接块并渲染，点击链接块时通过 UriHandler 打开链接。 */
@Composable
private fun PermissionNoticeContent(message: String) {
    // Read during composition and used later inside the click handlers of the link rows.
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
                                // Failures to open the link are swallowed, so a tap with nothing
                                // able to handle the URL simply does nothing.
                                runCatching { uriHandler.openUri(block.url) }
                            },
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The URL text takes all space left beside the icon and is cut to two
                        // lines with an ellipsis.
                        Text(
                            text = block.url,
                            modifier = Modifier.weight(1f),
                            color = BluePrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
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
