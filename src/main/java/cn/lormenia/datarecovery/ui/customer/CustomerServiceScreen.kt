/*
 * Renders the customer-service page from page content held in the view model's state: a top bar
 * whose button opens the support chat, a hero block, and a column of content cards that overlaps
 * the bottom of the hero. CustomerServiceScreen collects the UI state and wires the button to
 * openCustomerService; when that hands back a user, QiyuCustomerService.open is called with it
 * plus the caller's id and phone, and a failure becomes an action message shown in an alert.
 * CustomerServiceScreenContent is stateless: it takes its title, button label and hero from
 * modules with fixed ids, then sends each remaining visible module to a section composable,
 * matched first by stableId and then by displayType. Missing or blank server text falls back to
 * built-in Chinese defaults through orDefault and multilineText, and nearly every shown string
 * passes through appLocalized.
 */
package cn.lormenia.datarecovery.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowCircleUp
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.ReplayCircleFilled
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.lormenia.datarecovery.R
import cn.lormenia.datarecovery.core.customer.QiyuCustomerService
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.data.home.HomePageContentDto
import cn.lormenia.datarecovery.data.home.HomePageModuleDto
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.components.WhiteCard
import cn.lormenia.datarecovery.ui.theme.AppFont
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.theme.HomeGradientColors
import cn.lormenia.datarecovery.ui.theme.StatusPaid
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextTertiary
import coil.compose.AsyncImage

@Composable
fun CustomerServiceScreen(
    authorizationHeader: String?,
    userId: String,
    userPhone: String,
    modifier: Modifier = Modifier,
    viewModel: CustomerServiceViewModel = viewModel(),
) {
    // Collecting the state flow here makes the screen recompose each time the view model publishes
    // a new CustomerServiceUiState.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The lambda captures authorizationHeader, userId, userPhone and the context from this
    // composition; the user object comes from the view model's callback, while the id and phone
    // come from this screen's caller.
    CustomerServiceScreenContent(
        state = state,
        onOpenCustomerService = {
            viewModel.openCustomerService(authorizationHeader) { user ->
                QiyuCustomerService.open(context, user, userId, userPhone)
                    .onFailure { error ->
                        viewModel.showActionMessage(friendlyCustomerServiceOpenError(error.message))
                    }
            }
        },
        modifier = modifier,
    )
    // The alert shows for as long as actionMessage is non-null; both dismissing and confirming go
    // to consumeActionMessage, and the message text is localized before display.
    state.actionMessage?.let { message ->
        AppAlertDialog(
            onDismissRequest = viewModel::consumeActionMessage,
            title = appLocalized("提示"),
            message = appLocalized(message),
            confirmText = appLocalized("确定"),
            onConfirm = viewModel::consumeActionMessage,
        )
    }
}

@Composable
fun CustomerServiceScreenContent(
    state: CustomerServiceUiState,
    onOpenCustomerService: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val pageContent = state.pageContent
    // Modules with ids navigation_title, customer_service_button and hero are drawn by the top bar
    // and hero, so they are filtered out here; the rest keep their visibleModules order.
    val contentModules = pageContent.serviceContentModules()

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(HomeGradientColors)),
    ) {
        // statusBarsPadding comes after verticalScroll, so the status-bar inset is part of the
        // scrolled content and scrolls away with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            CustomerServiceTopBar(
                title = pageContent.navigationTitle(),
                customerServiceButtonTitle = pageContent.customerServiceButtonTitle(),
                isOpeningCustomerService = state.isOpeningCustomerService,
                onOpenCustomerService = onOpenCustomerService,
            )
            // The hero is capped at 360dp and centred, the same cap as the module column below, so
            // their edges line up on wide screens.
            CustomerServiceHero(
                dto = pageContent.visibleModule("hero", "hero"),
                modifier = Modifier
                    .widthIn(max = 360.dp)
                    .align(Alignment.CenterHorizontally),
            )

            // The module list overlaps the bottom of the hero illustration.
            Column(
                modifier = Modifier
                    .negativeTopPadding(96.dp)
                    .widthIn(max = 360.dp)
                    .align(Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each module is dispatched by CustomerServiceModule; an empty list leaves only
                // the hero and the spacer.
                contentModules.forEach { module ->
                    CustomerServiceModule(module)
                }
                // This leaves 132dp of scrollable space under the last card; the negative padding
                // above has already removed 96dp from this column's reported height.
                Spacer(Modifier.height(132.dp))
            }
        }
    }
}

@Composable
private fun CustomerServiceTopBar(
    title: String,
    customerServiceButtonTitle: String,
    isOpeningCustomerService: Boolean,
    onOpenCustomerService: () -> Unit,
) {
    // The 88dp spacer on the left balances the 88dp button on the right, so the weighted title
    // stays centred on the whole bar.
    Row(Modifier.fillMaxWidth().height(44.dp), verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.width(88.dp))
        Text(
            text = appLocalized(title),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = AppFont.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        // The button is disabled while an open is in progress, so extra taps do nothing, and its
        // label switches to "连接中" until the state clears the flag.
        TextButton(
            onClick = onOpenCustomerService,
            modifier = Modifier.width(88.dp),
            enabled = !isOpeningCustomerService,
            contentPadding = PaddingValues(horizontal = 0.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.Forum,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = appLocalized(if (isOpeningCustomerService) "连接中" else customerServiceButtonTitle),
                color = Color.White,
                fontSize = AppFont.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun CustomerServiceHero(
    dto: HomePageModuleDto?,
    modifier: Modifier = Modifier,
) {
    // The 44dp bottom padding is less than the 96dp the module column is pulled up, so the first
    // card covers the lowest 52dp of the hero image.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 22.dp, end = 0.dp, bottom = 44.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Text(
            text = appLocalized(dto?.displayTitle.orDefault("专业级数据恢复引擎")),
            color = Color.White,
            fontSize = AppFont.titleLarge,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // The subtitle is shown only if it is non-blank after trimming; the -8dp offset moves it
        // visually toward the title without changing the 18dp layout spacing.
        dto?.displaySubtitle?.nonEmptyOrNull()?.let { subtitle ->
            Text(
                text = appLocalized(subtitle),
                modifier = Modifier.padding(horizontal = 28.dp).offset(y = (-8).dp),
                color = Color.White.copy(alpha = 0.86f),
                fontSize = AppFont.bodySmall,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
        // AsyncImage returns Unit, so the let block is non-null whenever a URL exists and the
        // bundled illustration is used only when the URL normalizes to null. With a 360dp column,
        // 0.92 width gives about 331dp and a height of 331 / 1.388 ≈ 238dp, under the 260dp cap.
        dto?.displayImageUrl.normalizedPageImageUrl()?.let { imageUrl ->
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(0.92f),
                contentScale = ContentScale.Fit,
            )
        } ?: Image(
            painter = painterResource(R.drawable.customer_service_hero_illustration),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .heightIn(max = 260.dp)
                .aspectRatio(1.3880209f),
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
private fun CustomerServiceModule(dto: HomePageModuleDto) {
    // stableId takes precedence over displayType; any unknown type falls back to the plain text
    // card, so an unrecognized module still shows its title and body.
    when (dto.stableId) {
        "recovery_instructions" -> RecoveryInstructionsSection(dto)
        "details" -> RecoveryProcessSection(dto)
        "company_qualifications" -> CompanyQualificationSection(dto)
        else -> when (dto.displayType) {
            "image" -> ServiceImageSection(dto)
            "text" -> ServiceTextSection(dto)
            "section_title" -> ServiceSectionTitle(dto)
            else -> ServiceTextSection(dto)
        }
    }
}

@Composable
private fun RecoveryInstructionsSection(dto: HomePageModuleDto) {
    WhiteCard(contentPadding = PaddingValues(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
            SectionTitle(dto.displayTitle, dto.displaySubtitle, "恢复说明")
            // When the body has no non-blank lines, the five built-in instruction lines are used
            // instead.
            dto.instructionItems().forEach { item ->
                InstructionItem(item)
            }
        }
    }
}

@Composable
private fun InstructionItem(item: InstructionUi) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text(appLocalized(item.title), fontSize = AppFont.bodySmall, fontWeight = FontWeight.SemiBold, color = TextPrimary)
        // Content is left out when blank, for example when a body line has no separator and so is
        // used whole as the title.
        if (item.content.isNotBlank()) {
            Text(appLocalized(item.content), fontSize = AppFont.captionLarge, color = TextTertiary)
        }
    }
}

@Composable
private fun RecoveryProcessSection(dto: HomePageModuleDto) {
    WhiteCard(contentPadding = PaddingValues(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
            SectionTitle(dto.displayTitle, dto.displaySubtitle, "详情介绍")
            // The steps come from body lines, or the five default labels when the body is blank.
            val steps = dto.processSteps()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                // Every step gets weight 1, so steps share the width equally and the separator
                // dots take only their own width.
                steps.forEachIndexed { index, step ->
                    ProcessStep(step, Modifier.weight(1f))
                    // Dots go only between steps, so five steps give four separators.
                    if (index < steps.lastIndex) {
                        Text(
                            "···",
                            modifier = Modifier.padding(top = 10.dp),
                            color = TextTertiary.copy(alpha = 0.3f),
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ProcessStep(step: ProcessStepUi, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Icon and tint come from the cycled lists assigned in processSteps.
        Icon(step.icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = step.color)
        // The label shrinks from AppFont.tiny down to 8sp in 0.5sp steps to fit two lines; text
        // still too long at 8sp is cut with an ellipsis.
        Text(
            appLocalized(step.label),
            color = TextTertiary,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = AppFont.tiny, stepSize = 0.5.sp),
        )
    }
}

@Composable
private fun CompanyQualificationSection(dto: HomePageModuleDto) {
    WhiteCard(contentPadding = PaddingValues(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
            SectionTitle(dto.displayTitle, dto.displaySubtitle, "公司资质")
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                // Each non-blank body line becomes its own row; a blank body shows the single
                // default line "正规数据恢复公司".
                dto.displayBody.multilineText(listOf("正规数据恢复公司")).forEach { line ->
                    Text(appLocalized(line), color = TextPrimary, fontSize = AppFont.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun ServiceTextSection(dto: HomePageModuleDto) {
    WhiteCard(contentPadding = PaddingValues(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            SectionTitle(dto.displayTitle, dto.displaySubtitle, "内容")
            // The fallback is empty, so a blank body leaves a card that holds only the title.
            dto.displayBody.multilineText(emptyList()).forEach {
                Text(appLocalized(it), color = TextTertiary, fontSize = AppFont.bodySmall)
            }
        }
    }
}

@Composable
private fun ServiceImageSection(dto: HomePageModuleDto) {
    // Without a usable image URL the function returns before drawing anything, so the whole module
    // is skipped, title included.
    val imageUrl = dto.displayImageUrl.normalizedPageImageUrl() ?: return
    WhiteCard(contentPadding = PaddingValues(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            // The title block appears only when the title or subtitle has visible text, so a card
            // can hold just the image.
            if (!dto.displayTitle.isNullOrBlank() || !dto.displaySubtitle.isNullOrBlank()) {
                SectionTitle(dto.displayTitle, dto.displaySubtitle, "图片")
            }
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Composable
private fun ServiceSectionTitle(dto: HomePageModuleDto) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // This header sits straight on the gradient rather than in a white card, which is why it
        // is drawn in white.
        Text(
            appLocalized(dto.displayTitle.orDefault("服务说明")),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        dto.displaySubtitle?.nonEmptyOrNull()?.let { subtitle ->
            Text(
                appLocalized(subtitle),
                color = Color.White.copy(alpha = 0.82f),
                fontSize = AppFont.caption,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun SectionTitle(title: String?, subtitle: String?, fallbackTitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // A null, empty or whitespace-only title is replaced by the section-specific fallback
        // passed in by each caller.
        Text(
            appLocalized(title.orDefault(fallbackTitle)),
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        subtitle?.nonEmptyOrNull()?.let {
            Text(appLocalized(it), color = TextTertiary, fontSize = AppFont.captionSmall)
        }
    }
}

/**
 * The title is resolved in order: the navigation_title module's displayTitle, then the page's own
 * title, then "服务说明", and each step skips blank values.
 */
private fun HomePageContentDto.navigationTitle(): String =
    visibleModule("navigation_title", "section_title")?.displayTitle?.nonEmptyOrNull()
        ?: title.nonEmptyOrNull()
        ?: "服务说明"

/**
 * A missing module or a blank displayTitle gives the label "我的客服".
 */
private fun HomePageContentDto.customerServiceButtonTitle(): String =
    visibleModule("customer_service_button", "section_title")?.displayTitle.orDefault("我的客服")

private fun HomePageContentDto.serviceContentModules(): List<HomePageModuleDto> =
    visibleModules.filterNot {
        it.stableId == "navigation_title" || it.stableId == "customer_service_button" || it.stableId == "hero"
    }

/** One recovery instruction: its title line and the text under it. */
private data class InstructionUi(val title: String, val content: String)

/**
 * Each line from the body, or from the default list, becomes one instruction item.
 */
private fun HomePageModuleDto.instructionItems(): List<InstructionUi> {
    val lines = displayBody.multilineText(DefaultInstructionLines)
    return lines.map { line ->
        val (title, content) = line.splitTitleAndContent()
        // If the part before the separator is blank, the whole line is used as the title: "|abc"
        // splits to ("", "abc") and becomes InstructionUi("|abc", "abc").
        InstructionUi(title = title.ifBlank { line }, content = content)
    }
}

private fun HomePageModuleDto.processSteps(): List<ProcessStepUi> {
    val labels = displayBody.multilineText(DefaultProcessLabels)
    // Icons and colours wrap around by index, so with seven labels the sixth and seventh steps
    // reuse entries 0 and 1.
    return labels.mapIndexed { index, label ->
        ProcessStepUi(ProcessIcons[index % ProcessIcons.size], ProcessColors[index % ProcessColors.size], label)
    }
}

/**
 * Lines split on \n, \r\n or \r, are trimmed and empty ones dropped; "  a \n\n b" gives ["a",
 * "b"], and the fallback is used only when nothing is left.
 */
private fun String.multilineText(fallback: List<String>): List<String> =
    this
        .lineSequence()
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .toList()
        .ifEmpty { fallback }

private fun String.splitTitleAndContent(): Pair<String, String> {
    // Separators are tried in list order, not by where they appear: "A:B|C" checks "|" first and
    // splits into ("A:B", "C").
    val separators = listOf("|", "｜", "：", ":")
    separators.forEach { separator ->
        val index = indexOf(separator)
        if (index >= 0) {
            // Only the first occurrence of the matched separator splits the line; later separators
            // stay in the content.
            return substring(0, index).trim() to substring(index + separator.length).trim()
        }
    }
    // A line with no separator becomes the title with empty content.
    return this to ""
}

// Pulls the content up by [amount] and shrinks its reported height accordingly.
private fun Modifier.negativeTopPadding(amount: Dp): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // The offset is rounded to whole pixels once and used for both the height reduction and
        // the placement, so they stay consistent.
        val offsetPx = amount.roundToPx()
        // Reporting a shorter height lets the content below follow with no gap: 500dp of content
        // with a 96dp offset reports 404dp, and never less than zero.
        layout(placeable.width, (placeable.height - offsetPx).coerceAtLeast(0)) {
            // placeRelative moves the content up by the same amount; the vertical shift is the
            // same in right-to-left layouts.
            placeable.placeRelative(0, -offsetPx)
        }
    }

private fun String?.normalizedPageImageUrl(): String? {
    // Null, empty and whitespace-only inputs all give null, which callers treat as having no
    // image.
    val value = this?.trim().takeIf { !it.isNullOrEmpty() } ?: return null
    // Absolute http and https URLs are returned unchanged.
    if (value.startsWith("http://") || value.startsWith("https://")) return value
    // A path that starts with "/uploads/" is joined to the API's host.
    val host = ApiClient.baseUrl.removeSuffix("/").removeSuffix("/api")
    if (value.startsWith("/uploads/")) return "$host$value"
    // Any other string containing /uploads/ keeps only the part from /uploads/ on, so
    // "files/x/uploads/a.png" becomes host + "/uploads/a.png"; a string without it is returned
    // unchanged.
    val uploadsIndex = value.indexOf("/uploads/")
    return if (uploadsIndex >= 0) "$host${value.substring(uploadsIndex)}" else value
}

/**
 * The value is trimmed before checking, so "  " gives the default, while a non-blank value comes
 * back trimmed.
 */
private fun String?.orDefault(defaultValue: String): String = nonEmptyOrNull() ?: defaultValue

/**
 * Returns the trimmed text, or null when the input is null or only whitespace.
 */
private fun String?.nonEmptyOrNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Each default line uses the title|content form that splitTitleAndContent splits on "|".
 */
private val DefaultInstructionLines = listOf(
    "恢复成功率依赖数据物理存在|数据物理存在，成功率较高。",
    "立即停用防覆盖，速求专业恢复|丢失后请减少使用，尽快寻求专业恢复，避免数据覆盖。",
    "仅限本人合法设备|请确保设备为本人合法所有，非法用途禁用。",
    "部分恢复需Windows电脑|部分恢复操作需在Windows电脑配合下完成。",
    "工程师接入后服务不退|订单接入工程师咨询即启动服务，恕不退费。",
)

/**
 * Five default labels match the five icons and five colours, so no wrap-around happens with the
 * defaults.
 */
private val DefaultProcessLabels = listOf(
    "提交订单",
    "派单成功",
    "开始检测",
    "开始恢复",
    "服务完成",
)

@Preview(showBackground = true)
@Composable
private fun CustomerServiceScreenPreview() {
    // The preview uses a default CustomerServiceUiState and a no-op button, so it shows whatever
    // the default page content and fallbacks give.
    JifengDataRecoveryTheme {
        CustomerServiceScreenContent(
            state = CustomerServiceUiState(),
            onOpenCustomerService = {},
        )
    }
}

/**
 * The icons line up by index with the default process labels, from submitting the order to
 * finishing the service.
 */
private val ProcessIcons = listOf(
    Icons.Filled.ArrowCircleUp,
    Icons.Filled.AccountCircle,
    Icons.Filled.Sync,
    Icons.Filled.ReplayCircleFilled,
    Icons.Filled.CheckCircle,
)

/**
 * The tints are matched to steps by the same index as ProcessIcons, wrapping in the same way.
 */
private val ProcessColors = listOf(
    Color(0xFFAF52DE),
    Color(0xFF007AFF),
    Color(0xFF32ADE6),
    StatusPaid,
    Color(0xFFFFCC00),
)
