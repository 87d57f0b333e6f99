/*
 * Draws the home screen: a scrolling column of header, device card, two-column recovery grid,
 * five-column self-service grid and info cards over a gradient. HomeScreen holds the state: it
 * takes the passed-in or factory-built HomeViewModel and collects its uiState. It starts from a
 * quick Build-based device summary and swaps in the full one once it loads on the IO dispatcher.
 * It reports once when content is first ready. HomeScreenContent and the private composables below
 * it are stateless and only read what they are given. Taps flow back up through onProjectSelected
 * carrying the card's project, and cards whose project is null ignore taps.
 */
package cn.lormenia.datarecovery.ui.home

import android.content.Context
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.R
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import cn.lormenia.datarecovery.ui.theme.WeChatGreen
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Called only from HomeScreen's first LaunchedEffect, inside Dispatchers.IO, so the full device
 * lookup runs off the main thread.
 */
private suspend fun loadDeviceInfo(appContext: Context): AndroidDeviceInfo =
    AndroidDeviceInfo.current(appContext)

/**
 * Pass viewModel to supply an instance; when it is null the factory-built one is used.
 * onInitialContentReady fires at most once per remembered composition, the first time loading has
 * ended and some card list is non-empty.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    onProjectSelected: (HomeContentProjectDto) -> Unit = {},
    onInitialContentReady: () -> Unit = {},
    viewModel: HomeViewModel? = null,
) {
    // The application context, not the activity, goes to the factory and to loadDeviceInfo, so
    // neither keeps the activity alive.
    val appContext = LocalContext.current.applicationContext
    // Starts with the Build-only summary so the first frame already has a name and version; the
    // LaunchedEffect below replaces it.
    val deviceInfo = remember { mutableStateOf(quickDeviceInfo()) }
    // viewModel() ties the instance to the nearest ViewModelStoreOwner, so it survives
    // recomposition; the factory itself is remembered per appContext.
    val defaultViewModel: HomeViewModel = viewModel(
        factory = remember(appContext) { HomeViewModel.factory(appContext) },
    )
    // An injected viewModel wins; defaultViewModel is still obtained either way.
    val resolvedViewModel = viewModel ?: defaultViewModel
    // Every new uiState emission recomposes the screen with the latest snapshot.
    val uiState by resolvedViewModel.uiState.collectAsState()
    // Guard that keeps onInitialContentReady from firing again when later states also qualify.
    var notifiedInitialContent by remember { mutableStateOf(false) }

    // Keyed on appContext, so it runs once per context; if the screen leaves composition first,
    // the coroutine is cancelled before the state write.
    LaunchedEffect(appContext) {
        deviceInfo.value = withContext(Dispatchers.IO) {
            loadDeviceInfo(appContext)
        }
    }

    // Restarts whenever the loading flag or any card list changes, so each new state is checked,
    // and the guard lets only the first qualifying one fire. Example: with cached content the
    // first state already has isLoading false and cards, so the callback fires on the first
    // composition. Without a cache it waits for the network result. Even a failure ends loading
    // while the two default info cards are present, which counts as ready.
    LaunchedEffect(
        uiState.isLoading,
        uiState.restoreCards,
        uiState.selfServiceCards,
        uiState.infoCards,
    ) {
        if (!notifiedInitialContent && uiState.hasInitialContent()) {
            notifiedInitialContent = true
            onInitialContentReady()
        }
    }

    // The content composable receives plain values, which is why the content preview can draw it
    // without any view model.
    HomeScreenContent(
        info = deviceInfo.value,
        state = uiState,
        onProjectSelected = onProjectSelected,
        modifier = modifier,
    )
}

/**
 * Cards present while isLoading is true never count; once loading ends, one entry in any of the
 * three lists is enough, including only info cards.
 */
private fun HomeUiState.hasInitialContent(): Boolean =
    !isLoading && (restoreCards.isNotEmpty() || selfServiceCards.isNotEmpty() || infoCards.isNotEmpty())

/**
 * Builds a device summary from Build constants only. Brand is MANUFACTURER, else BRAND, else
 * "Android", and is never empty after trimming. The display name strips a leading brand from the
 * model, ignoring case. Brand "Brand" with model "Brand-X1" gives "X1". Model "Brand" alone strips
 * to blank and falls back to "Brand". A model not starting with the brand is kept whole, and a
 * blank model takes the fixed default name.
 */
private fun quickDeviceInfo(): AndroidDeviceInfo {
    val fallbackBrand = Build.MANUFACTURER.ifBlank { Build.BRAND }.ifBlank { "Android" }
    val brand = fallbackBrand.trim()
    val model = Build.MODEL.orEmpty().trim()
    val displayName = model
        .takeIf { it.startsWith(brand, ignoreCase = true) }
        ?.drop(brand.length)
        ?.trimStart(' ', '-', '_')
        ?.ifBlank { model }
        ?: model.ifBlank { "Android 设备" }
    // The id uses the untrimmed Build.MODEL; the second field is empty and the last two are "--"
    // until HomeScreen replaces this value with loadDeviceInfo's result.
    return AndroidDeviceInfo(
        "android_${Build.MODEL}",
        "",
        brand,
        displayName,
        "Android ${Build.VERSION.RELEASE}",
        "--",
        "--",
    )
}

/**
 * The gradient Box fills the screen outside the scrolling Column, so the background stays still
 * while the content scrolls over it.
 */
@Composable
internal fun HomeScreenContent(
    info: AndroidDeviceInfo,
    state: HomeUiState,
    onProjectSelected: (HomeContentProjectDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors)),
    ) {
        // Modifier order matters here. statusBarsPadding and the 12/100dp padding come after
        // verticalScroll, so they pad the scrolled content and the status-bar gap scrolls away
        // with it. The 16dp spacing separates sections.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(top = 12.dp, bottom = 100.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            HomeRevealSection {
                HomeHeader(title = state.heroTitle, subtitle = state.heroSubtitle)
            }
            HomeRevealSection {
                DeviceInfoCard(info)
            }
            // The grid and self-service sections vanish while their lists are empty, such as
            // during a load without cache; the header and device card always show.
            if (state.restoreCards.isNotEmpty()) {
                HomeRevealSection {
                    RecoveryGrid(state.restoreCards, onProjectSelected)
                }
            }
            if (state.selfServiceCards.isNotEmpty()) {
                HomeRevealSection {
                    OtherRecoverySection(
                        list = state.selfServiceCards,
                        title = state.selfServiceSectionTitle,
                        onProjectSelected = onProjectSelected,
                    )
                }
            }
            // One section per info card in list order; the default state already holds two, so
            // they show before any content arrives.
            state.infoCards.forEach { ui ->
                HomeRevealSection {
                    HomeInfoCard(ui)
                }
            }
        }
    }
}

/**
 * Adds no layout or modifier of its own; each section draws exactly as its content does.
 */
@Composable
private fun HomeRevealSection(content: @Composable () -> Unit) {
    content()
}

/**
 * The title always shows; the subtitle line is dropped when blank, which includes a blank hero
 * subtitle kept by HomeViewModel's mapping.
 */
@Composable
private fun HomeHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = HomePageMargin)
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(appLocalized(title), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        if (subtitle.isNotBlank()) {
            Text(appLocalized(subtitle), color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
        }
    }
}

/**
 * Card height follows its width. aspectRatio comes after the 20dp side padding in the chain, so it
 * uses the width left inside it. On a 400dp-wide screen the card is 360dp wide and about 101.6dp
 * tall (360 / 3.5429688).
 */
@Composable
private fun DeviceInfoCard(info: AndroidDeviceInfo) {
    WhiteCard(
        modifier = Modifier
            .padding(horizontal = HomePageMargin)
            .aspectRatio(HomeDeviceCardAspectRatio),
        contentPadding = PaddingValues(horizontal = HomeInnerMargin),
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The image is 100dp tall in a 78dp box, aligned bottom-start and offset by (-4, 8)dp.
            // Box does not clip, so the image extends 8dp below the box and about 30dp above it.
            Box(
                modifier = Modifier.width(88.dp).height(78.dp),
                contentAlignment = Alignment.BottomStart,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.home_robot),
                    contentDescription = null,
                    modifier = Modifier.width(86.dp).height(100.dp)
                        .offset(x = (-4).dp, y = 8.dp),
                    contentScale = ContentScale.Fit,
                )
            }
            // Takes the width left after the 88dp image box and 12dp gap; the device name is cut
            // to one line with an ellipsis.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(info.displayName, style = MaterialTheme.typography.bodySmall, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
                Text(info.systemVersion, style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp), color = TextSecondary.copy(alpha = 0.7f))
                // The weighted Spacer pushes the second column to the far end, so the two values
                // sit at opposite edges whatever their lengths.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    StorageColumn(title = appLocalized("已用空间"), value = info.storageUsed, horizontal = Alignment.Start)
                    Spacer(modifier = Modifier.weight(1f))
                    StorageColumn(title = appLocalized("手机空间"), value = info.storageTotal, horizontal = Alignment.End)
                }
            }
        }
    }
}

/**
 * Label above value, both aligned to the given side so each column hugs its own edge of the row.
 */
@Composable
private fun StorageColumn(title: String, value: String, horizontal: Alignment.Horizontal) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = horizontal,
    ) {
        Text(title, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal), color = TextSecondary)
        Text(value, style = MaterialTheme.typography.titleMedium, color = TextPrimary, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun RecoveryGrid(
    cards: List<HomeCardUi>,
    onProjectSelected: (HomeContentProjectDto) -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = HomePageMargin),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // chunked(2) splits the cards into pairs: five cards give rows of 2, 2 and 1.
        cards.chunked(2).forEach { rowCards ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(HomeGridSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                rowCards.forEach { ui ->
                    RecoveryCard(
                        ui = ui,
                        onProjectSelected = onProjectSelected,
                        modifier = Modifier.weight(1f),
                    )
                }
                // A lone last card gets a weight-1 spacer beside it, so it keeps half the row
                // width instead of stretching across.
                if (rowCards.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Height follows the weighted width. With 360dp of grid width minus the 12dp gap, each card is
 * 174dp wide and about 74.2dp tall (174 / 2.3439155).
 */
@Composable
private fun RecoveryCard(
    ui: HomeCardUi,
    onProjectSelected: (HomeContentProjectDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered source for the clickable; because indication is null, taps show no ripple or
    // other press feedback.
    val interaction = remember { MutableInteractionSource() }
    // Tapping is enabled only when the card's project is non-null, and the click passes that
    // project, not the card, to onProjectSelected.
    WhiteCard(
        modifier = modifier
            .aspectRatio(HomeProjectCardAspectRatio)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = ui.project != null,
            ) { ui.project?.let(onProjectSelected) },
        contentPadding = PaddingValues(start = 8.dp, end = 10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SymbolIcon(ui = ui, size = 48.dp, imageSize = 42.dp)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // The title shrinks from 16sp toward 11sp in 0.5sp steps until it fits one line;
                // if it still does not fit at 11sp, it is cut with an ellipsis.
                Text(
                    appLocalized(ui.title),
                    style = MaterialTheme.typography.bodyLarge,
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    autoSize = TextAutoSize.StepBased(minFontSize = 11.sp, maxFontSize = 16.sp, stepSize = 0.5.sp),
                )
                Text(
                    text = appLocalized(ui.subtitle),
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp, lineHeight = 14.sp),
                    color = TextTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * A single card holding the section title and a grid of compact icon items, five per row.
 */
@Composable
private fun OtherRecoverySection(
    list: List<HomeCardUi>,
    title: String,
    onProjectSelected: (HomeContentProjectDto) -> Unit,
) {
    WhiteCard(
        modifier = Modifier.padding(horizontal = HomePageMargin),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                appLocalized(title),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 17.sp, fontWeight = FontWeight.Bold),
                color = TextPrimary,
                modifier = Modifier.padding(start = 4.dp),
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each item is weighted 1 and there is no filler spacer. Seven items give a full
                // row of 5 and a row of 2, and each of those two takes half the width.
                list.chunked(5).forEach { rowItems ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowItems.forEach { ui ->
                            OtherRecoveryItem(
                                ui = ui,
                                onProjectSelected = onProjectSelected,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Icon above a title of up to two lines; heightIn keeps each item at least 80dp tall, and the tap
 * rules match RecoveryCard.
 */
@Composable
private fun OtherRecoveryItem(
    ui: HomeCardUi,
    onProjectSelected: (HomeContentProjectDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    val interaction = remember { MutableInteractionSource() }
    Column(
        modifier = modifier
            .heightIn(min = HomeOtherItemMinHeight)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = ui.project != null,
            ) { ui.project?.let(onProjectSelected) },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        SymbolIcon(ui = ui, size = 60.dp, imageSize = 48.dp)
        Text(
            appLocalized(ui.title),
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal),
            color = TextPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 16.sp,
        )
    }
}

/**
 * The text column takes the remaining width while the 60dp image slot is always laid out, so text
 * width is the same with or without an image. Height follows width: 360dp wide gives about 92.9dp
 * (360 / 3.8755364). Title and subtitle always render; the body line renders only when non-blank.
 */
@Composable
private fun HomeInfoCard(ui: HomeInfoCardUi) {
    WhiteCard(
        modifier = Modifier
            .padding(horizontal = HomePageMargin)
            .aspectRatio(HomeInfoCardAspectRatio),
        contentPadding = PaddingValues(HomeInnerMargin),
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(appLocalized(ui.title), style = MaterialTheme.typography.bodyLarge, color = TextPrimary, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(appLocalized(ui.subtitle), style = MaterialTheme.typography.bodySmall, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (ui.body.isNotBlank()) {
                    Text(
                        appLocalized(ui.body),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp),
                        color = TextSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            HomeInfoCardImage(imageUrl = ui.imageUrl)
        }
    }
}

/**
 * A null URL leaves the 60dp box empty. Otherwise Coil's AsyncImage loads it at 40dp with no
 * placeholder or error content passed, so nothing draws until the image arrives.
 */
@Composable
private fun HomeInfoCardImage(imageUrl: String?) {
    Box(modifier = Modifier.size(60.dp), contentAlignment = Alignment.Center) {
        if (imageUrl != null) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/**
 * The outer box reserves size, and the image or fallback is centred in it at imageSize: 48/42dp in
 * RecoveryCard, 60/48dp in OtherRecoveryItem. With a URL the fallback shows while loading and on
 * error, so the slot is never blank; without one, no request is made.
 */
@Composable
private fun SymbolIcon(ui: HomeCardUi, size: Dp, imageSize: Dp) {
    Box(
        modifier = Modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        if (ui.imageUrl != null) {
            SubcomposeAsyncImage(
                model = ui.imageUrl,
                contentDescription = null,
                modifier = Modifier.size(imageSize),
                loading = { SymbolFallback(ui = ui, imageSize = imageSize) },
                success = { SubcomposeAsyncImageContent() },
                error = { SymbolFallback(ui = ui, imageSize = imageSize) },
                contentScale = ContentScale.Fit,
            )
        } else {
            SymbolFallback(ui = ui, imageSize = imageSize)
        }
    }
}

/**
 * A circle tinted with the card colour at 12% alpha, showing at most the first two characters of
 * the localized symbol. The font scales with the circle: 42dp gives 14.28sp, 48dp gives 16.32sp.
 */
@Composable
private fun SymbolFallback(ui: HomeCardUi, imageSize: Dp) {
    Box(
        modifier = Modifier
            .size(imageSize)
            .background(ui.color.copy(alpha = 0.12f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            appLocalized(ui.symbol).take(2),
            color = ui.color,
            fontSize = (imageSize.value * 0.34f).sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

/**
 * Side margin shared by every section, so all cards line up at the same edges.
 */
private val HomePageMargin = 20.dp

/**
 * Inner padding for the device card and the info cards.
 */
private val HomeInnerMargin = 16.dp

/**
 * Horizontal gap between the two cards of a recovery row.
 */
private val HomeGridSpacing = 12.dp

/**
 * Minimum height of each self-service item, so the items in a row line up.
 */
private val HomeOtherItemMinHeight = 80.dp

/**
 * Width divided by height; aspectRatio derives the device card's height from its width, and the
 * two constants below do the same for project and info cards.
 */
private const val HomeDeviceCardAspectRatio = 3.5429688f

private const val HomeProjectCardAspectRatio = 2.3439155f

private const val HomeInfoCardAspectRatio = 3.8755364f

/**
 * Renders the stateful screen, so it builds the factory view model and its HomeRepository from the
 * preview context.
 */
@Preview(showBackground = true)
@Composable
private fun HomeScreenPreview() {
    JifengDataRecoveryTheme {
        HomeScreen()
    }
}

/**
 * Feeds fixed state straight into HomeScreenContent with no view model; infoCards falls back to
 * the two default entries.
 */
@Preview(showBackground = true)
@Composable
private fun HomeScreenContentPreview() {
    HomeScreenContent(
        info = AndroidDeviceInfo("android-preview", "preview", "Android", "Android 设备", "Android 16", "200GB", "455GB"),
        state = HomeUiState(
            isLoading = false,
            restoreCards = listOf(
                HomeCardUi("restore-preview-0", "微", WeChatGreen, "微信恢复", "一键找回数据"),
                HomeCardUi("restore-preview-1", "Q", BluePrimary, "QQ恢复", "数据一键复原"),
            ),
            selfServiceCards = listOf(HomeCardUi("self-preview-0", "友", BluePrimary, "好友恢复")),
        ),
        onProjectSelected = {},
    )
}
