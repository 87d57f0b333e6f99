package cn.lormenia.datarecovery.ui.main

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import cn.lormenia.datarecovery.core.attribution.AdAttributionPrivacy
import cn.lormenia.datarecovery.core.session.AuthSession
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.data.config.trimmedNonEmpty
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.ui.components.PushPopContainer
import kotlinx.coroutines.delay

private const val FIRST_INSTALL_POPUP_PREFS = "first_install_popup_prefs"

private const val PERMISSION_NOTICE_PREFS = "permission_notice_prefs"

/**
 * Changing this key makes the stored acceptance unreadable, so every user would see the notice
 * again.
 */
private const val PERMISSION_NOTICE_ACCEPTED_KEY = "permission_notice_accepted_v1"

@Composable
fun MainTabScreen(userId: String?, userPhone: String?, authorizationHeader: String?, pendingMessageId: String? = null, onPendingMessageConsumed: () -> Unit = {}, onSessionUpdated: (AuthSession) -> Unit, onLogout: () -> Unit, onLoginRequired: () -> Unit = {}) {
    // The application context keeps the remember keys below stable across recompositions.
    val context = LocalContext.current.applicationContext
    val systemConfigRepository = remember { SystemConfigRepository() }
    val firstInstallPopupPrefs = remember(context) { context.getSharedPreferences(FIRST_INSTALL_POPUP_PREFS, Context.MODE_PRIVATE) }
    val permissionNoticePrefs = remember(context) { context.getSharedPreferences(PERMISSION_NOTICE_PREFS, Context.MODE_PRIVATE) }
    val hasAcceptedRequiredAgreements = AdAttributionPrivacy.hasAcceptedRequiredAgreements(context)
    
    // Read once on first composition, so later writes to the prefs only show up if this state is
    // updated too.
    val hasAcceptedPermissionNotice = remember { mutableStateOf(permissionNoticePrefs.getBoolean(PERMISSION_NOTICE_ACCEPTED_KEY, false)) }
    val showPermissionNotice = remember { mutableStateOf(false) }
    val permissionNoticeTitle = remember { mutableStateOf<String?>(null) }
    val permissionNoticeMessage = remember { mutableStateOf<String?>(null) }
    val selectedTab = remember { mutableIntStateOf(0) }
    val unreadMessageCount = remember { mutableIntStateOf(0) }
    val scanBarSurfaceDestination = remember { mutableIntStateOf(0) }
    val hideTabBar = remember { mutableStateOf(false) }
    val selectedRecoveryProject = remember { mutableStateOf<HomeContentProjectDto?>(null) }
    val showFirstInstallPopup = remember { mutableStateOf(false) }
    val isHomeInitialContentReady = remember { mutableStateOf(false) }
    val showMessageCenter = remember { mutableStateOf(false) }
    val highlightedMessageId = remember { mutableStateOf<String?>(null) }
    val openProfileAfterLogin = remember { mutableStateOf(false) }
    val messageListReloadVersion = remember { mutableIntStateOf(0) }
    
    val isLoggedIn = rawBearerToken(authorizationHeader) != null
    val saveableStateHolder = rememberSaveableStateHolder()
    val initializedTabs = remember { mutableStateMapOf<Int, Boolean>() }
    // Blank or whitespace-only ids are ignored and are not reported as consumed.
    LaunchedEffect(pendingMessageId) {
        val trimmed = pendingMessageId?.trim().orEmpty().takeIf(String::isNotEmpty) ?: return@LaunchedEffect
        highlightedMessageId.value = trimmed
        showMessageCenter.value = true
        onPendingMessageConsumed()
    }
    
    // Fires when login state flips; the flag is cleared after switching to the profile tab, so it
    // acts once per request.
    LaunchedEffect(isLoggedIn, openProfileAfterLogin.value) {
        if (isLoggedIn && openProfileAfterLogin.value) {
            selectedRecoveryProject.value = null
            hideTabBar.value = false
            selectedTab.intValue = 4
            openProfileAfterLogin.value = false
        }
    }
    
    // Entries are only ever set to true, never removed, so a visited tab stays marked.
    LaunchedEffect(selectedTab.intValue) {
        initializedTabs[selectedTab.intValue] = true
    }
    
    // The notice stays hidden while the config loads and is shown even if loading fails; title and
    // message then keep their earlier values, initially null.
    LaunchedEffect(hasAcceptedRequiredAgreements, hasAcceptedPermissionNotice.value) {
        if (shouldShowPermissionNotice(hasAcceptedRequiredAgreements, hasAcceptedPermissionNotice.value)) {
            showPermissionNotice.value = false
            systemConfigRepository.loadSystemConfig().onSuccess { systemConfigDto ->
                permissionNoticeTitle.value = systemConfigDto.permissionNoticeTitle.trimmedNonEmpty()
                permissionNoticeMessage.value = systemConfigDto.permissionNoticeContent.trimmedNonEmpty()
            }
            showPermissionNotice.value = true
        } else {
            showPermissionNotice.value = false
        }
    }
    
    LaunchedEffect(hasAcceptedPermissionNotice.value, showPermissionNotice.value, isHomeInitialContentReady.value) {
        // The popup waits until the home tab has its first content.
        if (!isHomeInitialContentReady.value) return@LaunchedEffect
        if (!shouldScheduleFirstInstallPopup(
                hasAcceptedPermissionNotice.value,
                showPermissionNotice.value,
                firstInstallPopupPrefs.getBoolean("firstInstallRecoveryPopup.dismissed.v1", false)
            )
        ) {
            return@LaunchedEffect
        }
        // A failed config load skips the popup for this run without retrying until a key changes.
        val systemConfigDto = systemConfigRepository.loadSystemConfig().getOrNull() ?: return@LaunchedEffect
        if (!systemConfigDto.firstInstallPopupEnabled) return@LaunchedEffect
        // Any key change during this wait cancels the coroutine and restarts the effect from the
        // top.
        delay(1_200L)
        
        // Conditions are checked again because the user may have left the home tab during the delay.
        if (selectedTab.intValue == 0 &&
            !hideTabBar.value &&
            shouldScheduleFirstInstallPopup(
                hasAcceptedPermissionNotice.value,
                showPermissionNotice.value,
                firstInstallPopupPrefs.getBoolean("firstInstallRecoveryPopup.dismissed.v1", false)
            )
        ) {
            showFirstInstallPopup.value = true
        }
    }
    
    BackHandler(enabled = showMessageCenter.value) {
        showMessageCenter.value = false
        // Clearing the highlight keeps a later manual open from re-highlighting the old message.
        highlightedMessageId.value = null
    }
    PushPopContainer(
        showMessageCenter.value,
        { it },
        Modifier.fillMaxSize(),
        "messageCenterNav"
    ) {
    }
}
