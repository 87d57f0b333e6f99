/*
 * Root composable that walks the user through a fixed order of gates before showing the app: a
 * welcome and consent screen, then a permission notice, then either a session check or the main
 * tabs. Consent, permission acceptance, the entry phase, the login overlay and the current user id
 * and phone are all held in remembered Compose state. The user fields start from SessionManager
 * and are reassigned by hand in every login, logout and session-check path. After a login or a
 * verified session, orders made under the device's guest identity are claimed for the account in
 * the background.
 */
package cn.lormenia.datarecovery.ui

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import cn.lormenia.datarecovery.core.AppInitializer
import cn.lormenia.datarecovery.core.attribution.AdAttributionPrivacy
import cn.lormenia.datarecovery.core.customer.QiyuCustomerService
import cn.lormenia.datarecovery.core.language.AppLanguageManager
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.core.session.GuestIdentity
import cn.lormenia.datarecovery.core.session.SessionManager
import cn.lormenia.datarecovery.data.auth.AuthRepository
import cn.lormenia.datarecovery.data.order.OrderRepository
import cn.lormenia.datarecovery.ui.auth.LoginScreen
import cn.lormenia.datarecovery.ui.components.fadeThroughTransform
import cn.lormenia.datarecovery.ui.main.MainTabScreen
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.SystemBackground
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.welcome.WelcomeEntryScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Private preferences file that records the welcome entry was passed; it gets the flag below once
 * the user taps Start.
 */
private const val WelcomeEntryPrefs = "welcome_entry_prefs"
private const val HasSeenWelcomeEntryKey = "has_seen_welcome_entry_v1"

@Composable
fun JifengDataRecoveryApp(
    pendingMessageId: String? = null,
    onPendingMessageConsumed: () -> Unit = {},
    onExitApp: () -> Unit = {},
) {
    val context = LocalContext.current
    val appContext = context.applicationContext
    // Keyed on the application context so one SessionManager survives recompositions; the
    // repositories have no key and are created once per composition.
    val sessionManager = remember(appContext) { SessionManager(appContext) }
    val authRepository = remember { AuthRepository() }
    val orderRepository = remember { OrderRepository() }
    val coroutineScope = rememberCoroutineScope()
    // Read from SessionManager only at first composition; later session changes must assign these
    // fields themselves, or the UI keeps showing the old user.
    var currentUserId by remember { mutableStateOf(sessionManager.getUserId()) }
    var currentUserPhone by remember { mutableStateOf(sessionManager.getPhone()) }
    var showLoginScreen by remember { mutableStateOf(false) }
    val welcomePrefs = remember(appContext) {
        appContext.getSharedPreferences(WelcomeEntryPrefs, Context.MODE_PRIVATE)
    }

    // 有 token 时先校验会话，否则直接进入主界面
    var entryPhase by remember {
        mutableStateOf(
            if (sessionManager.hasToken()) AppScreen.SessionChecking else AppScreen.Main
        )
    }
    // Runs once for each application context, before or alongside the consent gates, so localized
    // strings are set up even on the welcome screen.
    LaunchedEffect(appContext) {
        AppLanguageManager.initialize(appContext)
    }
    val permissionNoticePrefs = remember(appContext) {
        appContext.getSharedPreferences(
            PermissionNoticePrefs,
            Context.MODE_PRIVATE,
        )
    }

    // 未同意必要协议前不初始化依赖同意的组件
    var consentGiven by remember {
        mutableStateOf(
            AdAttributionPrivacy.hasAcceptedRequiredAgreements(appContext)
        )
    }
    // Starts from the stored flag, but the onAccept callback below only changes this in-memory
    // state.
    var permissionNoticeAccepted by remember {
        mutableStateOf(
            permissionNoticePrefs.getBoolean(PermissionNoticeAcceptedKey, false)
        )
    }
    // Keyed on consentGiven, so initialisation runs either at first composition when consent was
    // given earlier, or right after onStart flips the flag.
    LaunchedEffect(consentGiven) {
        if (consentGiven) {
            AppInitializer.initAfterConsent(appContext)
        }
    }
    // The early return keeps everything below out of composition until consent is given, so the
    // permission gate and the session check cannot start first.
    if (!consentGiven) {
        WelcomeEntryScreen(
            onStart = {
                welcomePrefs.edit().putBoolean(HasSeenWelcomeEntryKey, true).apply()
                consentGiven = true
            },
            onExit = onExitApp,
        )
        return
    }
    // Second gate, checked only after consent; the session check and the main tabs wait until it
    // is accepted.
    if (!permissionNoticeAccepted) {
        PermissionNoticeGate(
            onAccept = { permissionNoticeAccepted = true },
            onExit = onExitApp,
        )
        return
    }

    // 会话校验页与主界面之间的切换动画
    AnimatedContent(
        targetState = entryPhase,
        transitionSpec = {
            fadeThroughTransform()
        },
        label = "appScreen",
    ) { targetPhase ->
    when (targetPhase) {
        AppScreen.SessionChecking -> {
            SessionCheckingScreen()
            // Starts when the SessionChecking branch enters composition; every path below ends by
            // setting entryPhase to Main, so the loading screen never stays up.
            LaunchedEffect(Unit) {
                // A null header means no usable token, so the network check is skipped and the app
                // opens with the stored values.
                val authHeader = sessionManager.authorizationHeader()
                if (authHeader == null) {
                    entryPhase = AppScreen.Main
                    return@LaunchedEffect
                }
                authRepository.getCurrentUser(authHeader)
                    .onSuccess { user ->
                        sessionManager.updateUser(user.id, user.phone)
                        // Read back from SessionManager after updateUser, so the UI shows exactly
                        // what was stored.
                        currentUserId = sessionManager.getUserId()
                        currentUserPhone = sessionManager.getPhone()
                        claimGuestOrdersIfNeeded(sessionManager, appContext, coroutineScope, orderRepository)
                        entryPhase = AppScreen.Main
                    }
                    .onFailure { error ->
                        // 401/403/404 视为会话失效，清除本地登录状态
                        val expiredSession = error is ApiRequestException &&
                            error.statusCode in listOf(401, 403, 404)
                        if (expiredSession) {
                            sessionManager.clear()
                            QiyuCustomerService.logout()
                            currentUserId = null
                            currentUserPhone = null
                            entryPhase = AppScreen.Main
                        } else {
                            currentUserId = sessionManager.getUserId()
                            currentUserPhone = sessionManager.getPhone()
                            entryPhase = AppScreen.Main
                        }
                    }
            }
        }

        AppScreen.Main -> {
            // LoginScreen 以覆盖层显示，MainTabScreen 保持挂载
            Box(modifier = Modifier.fillMaxSize()) {
                // The authorization header is read again on each recomposition, so it follows
                // every save or clear done by the callbacks.
                MainTabScreen(
                    userId = currentUserId,
                    userPhone = currentUserPhone,
                    authorizationHeader = sessionManager.authorizationHeader(),
                    pendingMessageId = pendingMessageId,
                    onPendingMessageConsumed = onPendingMessageConsumed,
                    onSessionUpdated = { newSession ->
                        sessionManager.save(newSession)
                        currentUserId = newSession.userId
                        currentUserPhone = newSession.phone
                        claimGuestOrdersIfNeeded(sessionManager, appContext, coroutineScope, orderRepository)
                        showLoginScreen = false
                    },
                    onLogout = {
                        sessionManager.clear()
                        QiyuCustomerService.logout()
                        currentUserId = null
                        currentUserPhone = null
                        showLoginScreen = false
                    },
                    onLoginRequired = { showLoginScreen = true },
                )
                // Composed after MainTabScreen inside the Box, so it draws on top while the tabs
                // keep their state underneath.
                if (showLoginScreen) {
                    LoginScreen(
                        onLoggedIn = { newSession ->
                            sessionManager.save(newSession)
                            currentUserId = newSession.userId
                            currentUserPhone = newSession.phone
                            claimGuestOrdersIfNeeded(sessionManager, appContext, coroutineScope, orderRepository)
                            showLoginScreen = false
                        },
                        closeable = true,
                        onClose = { showLoginScreen = false },
                    )
                }
            }
        }
    }
    }
}

/**
 * 已登录时，将本机访客身份下的订单认领到当前账号。
 */
private fun claimGuestOrdersIfNeeded(
    sessionManager: SessionManager,
    context: Context,
    coroutineScope: CoroutineScope,
    orderRepository: OrderRepository,
) {
    // Returns without doing anything when there is no header; guest orders can only be claimed by
    // a logged-in account.
    val authHeader = sessionManager.authorizationHeader() ?: return
    val guestId = GuestIdentity.current(context)
    // Uses the scope from rememberCoroutineScope, so the claim is cancelled if
    // JifengDataRecoveryApp leaves composition; the result of the claim is ignored.
    coroutineScope.launch {
        orderRepository.claimGuestOrders(authHeader, guestId)
    }
}

// ========== 恢复会话的加载页 ==========
// 冷启动校验登录状态期间显示。

@Composable
private fun SessionCheckingScreen() {
    // Full-screen centered column with a spinner over a localized status line, shown only while
    // entryPhase is SessionChecking.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SystemBackground),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = BluePrimary)
        Text(
            text = "正在验证登录状态".appLocalized(),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
