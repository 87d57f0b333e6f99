/*
 * Shows one agreement document chosen by type. AgreementDetailScreen seeds its state from the
 * repository cache, refreshes from the network, and hands that state to AgreementDetailContent,
 * which shows a content, loading or error card. Raw agreement text is split into text, link and
 * image blocks at markdown and HTML link or image tokens. The text between tokens is cut into
 * paragraphs and chunks of about 700 characters. Each text block becomes styled text through
 * buildAgreementText, and relative links and image paths are resolved against the host taken from
 * ApiClient.baseUrl.
 */
package cn.lormenia.datarecovery.ui.agreement

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.data.agreement.AgreementContent
import cn.lormenia.datarecovery.data.agreement.AgreementRepository
import cn.lormenia.datarecovery.ui.theme.AppFont
import cn.lormenia.datarecovery.ui.theme.JifengDataRecoveryTheme
import cn.lormenia.datarecovery.ui.theme.SmoothRoundedCornerShape
import cn.lormenia.datarecovery.ui.theme.BlueLight
import cn.lormenia.datarecovery.ui.theme.BluePale
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.CardWhite
import cn.lormenia.datarecovery.ui.theme.TextPrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

import coil.compose.AsyncImage

import kotlinx.coroutines.launch

// Texts that count as "no real content yet", compared without whitespace.
private val PlaceholderContents = setOf(
    "内容待完善",
    "内容正在完善",
    "内容真在完善",
    "请在此编辑用户协议内容...",
    "请在此编辑隐私协议内容...",
    "请在此编辑数据恢复协议内容...",
).map { it.comparableAgreementText() }.toSet()

/**
 * Owns the UI state for one agreement type. Cached content is used only if it has displayable text
 * or an image; otherwise the screen starts in the loading state. A forced refresh runs once per
 * type through LaunchedEffect, and again on each retry.
 */
@Composable
fun AgreementDetailScreen(
    title: String,
    type: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    repository: AgreementRepository = remember { AgreementRepository() },
) {
    // Keyed on type and repository, so switching type reseeds from that type's cache instead of
    // keeping the previous document.
    var state by remember(type, repository) {
        mutableStateOf(
            repository.cachedAgreement(type)
                ?.takeIf { it.hasDisplayableContent() }
                ?.let { AgreementDetailUiState(content = it) }
                ?: AgreementDetailUiState(isLoading = true)
        )
    }
    val scope = rememberCoroutineScope()

    // Local helper that captures scope and state, shared by the launch effect and the retry
    // button; every call site passes forceRefresh = true.
    fun load(forceRefresh: Boolean = true) {
        scope.launch {
            // The spinner replaces the card only when nothing is shown yet; if content is present
            // it stays visible while the refresh runs.
            state = if (state.content == null) {
                state.copy(isLoading = true, errorMessage = null)
            } else {
                state.copy(errorMessage = null)
            }
            repository.loadAgreement(type, forceRefresh)
                .onSuccess { content ->
                    state = if (content.hasDisplayableContent()) {
                        AgreementDetailUiState(content = content)
                    } else {
                        // Empty or placeholder content from the server is treated like a failure
                        // with the default message, and it replaces any cached content.
                        AgreementDetailUiState(errorMessage = friendlyAgreementLoadError(null))
                    }
                }
                .onFailure {
                    // A failed refresh keeps content already on screen and hides the error. The
                    // error card appears only when there is nothing to show, with a message built
                    // from the exception.
                    state = if (state.content != null) {
                        state.copy(isLoading = false, errorMessage = null)
                    } else {
                        AgreementDetailUiState(errorMessage = friendlyAgreementLoadError(it.message))
                    }
                }
        }
    }

    // The seeded cache state stays visible until this request finishes; a type change cancels the
    // effect and starts again.
    LaunchedEffect(type) {
        load(forceRefresh = true)
    }

    AgreementDetailContent(title, state, onBack, onRetry = { load(forceRefresh = true) }, modifier)
}

/**
 * Stateless renderer with a fixed priority: content beats loading, and loading beats error. A
 * state that holds content therefore ignores its isLoading and errorMessage, and a null message
 * falls back to the default load-error text.
 */
@Composable
internal fun AgreementDetailContent(
    title: String,
    state: AgreementDetailUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The gradient runs top to bottom and reaches BlueLight at 48% of the height.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colorStops = arrayOf(
                        0.00f to BluePrimary,
                        0.48f to BlueLight,
                        1.00f to BluePale,
                    ),
                ),
            ),
    ) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            AgreementNavigationBar(title = title, onBack = onBack)
            // Only the card area scrolls; the navigation bar above it stays fixed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 16.dp),
            ) {
                when {
                    state.content != null -> AgreementContentCard(state.content.displayBlocks())
                    state.isLoading -> AgreementLoadingCard()
                    else -> AgreementErrorCard(state.errorMessage ?: friendlyAgreementLoadError(null), onRetry = onRetry)
                }
                // Trailing space so the last card does not sit flush against the bottom edge when
                // scrolled to the end.
                Spacer(Modifier.height(40.dp))
            }
        }
    }
}

@Composable
private fun AgreementNavigationBar(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(54.dp).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack, modifier = Modifier.size(44.dp)) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = Color.White,
                modifier = Modifier.size(22.dp),
            )
        }
        Text(
            text = appLocalized(title),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        // Same width as the back button, so the weighted title is centred across the whole bar
        // rather than in the space to the right of the icon.
        Spacer(Modifier.size(44.dp))
    }
}

/** 协议正文解析出的展示块：文字、链接、图片。 */
private sealed interface AgreementContentBlock {
    data class TextBlock(val text: String) : AgreementContentBlock
    /**
     * title is the visible label; url is normalized only when the row is composed.
     */
    data class LinkBlock(val title: String, val url: String) : AgreementContentBlock
    data class ImageBlock(val url: String) : AgreementContentBlock
}

@Composable
private fun AgreementContentCard(blocks: List<AgreementContentBlock>) {
    // Blocks appear in source order with 14dp between them.
    AgreementCardSurface(contentPadding = PaddingValues(18.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            blocks.forEach { block ->
                when (block) {
                    is AgreementContentBlock.TextBlock -> AgreementTextBlock(block.text)
                    is AgreementContentBlock.LinkBlock -> AgreementLinkBlock(block.title, block.url)
                    is AgreementContentBlock.ImageBlock -> AgreementImageBlock(block.url)
                }
            }
        }
    }
}

@Composable
private fun AgreementTextBlock(text: String) {
    val localizedText = appLocalized(text)
    // Localization runs first and tag parsing second; the parsed result is remembered per
    // localized text, so recomposition does not rerun the regexes.
    val annotated = remember(localizedText) { buildAgreementText(localizedText) }
    Text(
        text = annotated,
        modifier = Modifier.fillMaxWidth(),
        color = TextPrimary.copy(alpha = 0.78f),
        lineHeight = 21.sp,
        style = MaterialTheme.typography.bodyMedium.copy(fontSize = AppFont.bodyMedium),
    )
}

@Composable
private fun AgreementLinkBlock(title: String, url: String) {
    val uriHandler = LocalUriHandler.current
    // A blank url gives null here, which disables the row instead of leaving a tap target that
    // does nothing.
    val normalizedUrl = normalizeAgreementLink(url)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = normalizedUrl != null) {
                // runCatching absorbs any exception openUri throws, for example when no app can
                // handle the URI, so a bad link has no effect.
                normalizedUrl?.let { runCatching { uriHandler.openUri(it) } }
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = appLocalized(title),
            modifier = Modifier.weight(1f),
            color = BluePrimary,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = AppFont.bodyMedium),
        )
        Icon(
            imageVector = Icons.AutoMirrored.Filled.OpenInNew,
            contentDescription = null,
            tint = BluePrimary,
            modifier = Modifier.size(12.dp),
        )
    }
}

@Composable
private fun AgreementImageBlock(url: String) {
    // A blank URL renders nothing, so the block takes no space in the column.
    val normalizedUrl = normalizeAgreementImageUrl(url) ?: return
    // Fit keeps the whole image visible; the minimum height and translucent background hold space
    // while the image loads.
    AsyncImage(
        model = normalizedUrl,
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 160.dp)
            .clip(SmoothRoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.52f)),
        contentScale = ContentScale.Fit,
    )
}

@Composable
private fun AgreementLoadingCard() {
    AgreementCardSurface(contentPadding = PaddingValues(vertical = 42.dp)) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // 加载中占位
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BluePrimary)
                Text(
                    appLocalized("加载中..."),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = AppFont.bodySmall),
                )
            }
        }
    }
}

@Composable
private fun AgreementErrorCard(
    message: String,
    onRetry: () -> Unit,
) {
    AgreementCardSurface(contentPadding = PaddingValues(horizontal = 18.dp, vertical = 34.dp)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Icon(
                imageVector = Icons.Default.ErrorOutline,
                contentDescription = null,
                tint = BluePrimary,
                modifier = Modifier.size(28.dp),
            )
            Text(
                text = appLocalized(message),
                color = TextSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = AppFont.bodySmall, lineHeight = 19.sp),
            )
            Button(
                onClick = onRetry,
                modifier = Modifier.height(40.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BluePrimary, contentColor = Color.White),
            ) {
                // 重试按钮文字
                Text(appLocalized("重试"), fontSize = AppFont.bodySmall, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * clip comes before background so the white fill follows the rounded shape, and padding comes last
 * so it sits inside the fill.
 */
@Composable
private fun AgreementCardSurface(
    contentPadding: PaddingValues,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SmoothRoundedCornerShape(16.dp))
            .background(CardWhite)
            .padding(contentPadding),
    ) {
        content()
    }
}

/**
 * Removes tags and entities, then all whitespace, and compares the result with the placeholder
 * set. Whitespace or a "…" in place of "..." therefore still matches a placeholder. When no text
 * remains, the content counts only if it has an <img tag or a markdown image.
 */
private fun AgreementContent.hasDisplayableContent(): Boolean {
    val raw = content.trim()
    if (raw.isEmpty()) return false

    val normalizedPlain = plainAgreementText(raw).comparableAgreementText()
    if (normalizedPlain.isNotEmpty()) return normalizedPlain !in PlaceholderContents
    // Image-only content still counts as displayable.
    return Regex("""<img\b|!\[[^\]]*]\([^)]+\)""", RegexOption.IGNORE_CASE).containsMatchIn(raw)
}

private fun AgreementContent.displayBlocks(): List<AgreementContentBlock> {
    return parseAgreementBlocks(content)
}

/**
 * When the text has neither '<' nor '&', it is returned unchanged. Otherwise the text before each
 * inline tag is emitted with the style in force at that point, and then the tag updates that
 * style. Bold, italic and underline are nesting counters, so in <b><b>x</b>y</b> the y stays bold.
 * Decrements stop at zero, so stray closing tags cannot go negative. Unknown tags are dropped
 * without output.
 */
fun buildAgreementText(text: String): AnnotatedString {
    if ("<" !in text && "&" !in text) return AnnotatedString(text)
    return buildAnnotatedString {
        var bold = 0
        var italic = 0
        var underline = 0
        val colors = ArrayDeque<Color>()
        val sizes = ArrayDeque<TextUnit>()

        fun emit(segment: String) {
            if (segment.isEmpty()) return
            withStyle(currentStyle(bold, italic, underline, colors, sizes)) {
                append(decodeAgreementEntities(segment))
            }
        }

        var cursor = 0
        AgreementInlineTagRegex.findAll(text).forEach { match ->
            emit(text.substring(cursor, match.range.first))
            cursor = match.range.last + 1
            // Group 1 is the optional slash, group 2 the tag name, and group 3 the raw attribute
            // text.
            val closing = match.groupValues[1] == "/"
            when (match.groupValues[2].lowercase()) {
                "strong", "b" -> if (closing) bold = (bold - 1).coerceAtLeast(0) else bold++
                "i", "em" -> if (closing) italic = (italic - 1).coerceAtLeast(0) else italic++
                "u" -> if (closing) underline = (underline - 1).coerceAtLeast(0) else underline++
                "br" -> append("\n")
                "p", "div" -> if (closing) append("\n")
                "span" -> {
                    // Every opening span pushes onto both stacks, so a closing span pops one entry
                    // from each.
                    if (closing) {
                        if (colors.isNotEmpty()) colors.removeLast()
                        if (sizes.isNotEmpty()) sizes.removeLast()
                    } else {
                        // Nested spans inherit the enclosing color and size when they set none.
                        val style = AgreementStyleAttrRegex.find(match.groupValues[3])?.groupValues?.get(1).orEmpty()
                        // Example: <span style="color:red"><span
                        // style="font-size:18px">x</span></span> pushes Red, then Red again with
                        // 18.sp, so x is red at 18sp.
                        colors.addLast(parseCssColor(AgreementCssColorRegex.find(style)?.groupValues?.get(1)?.trim()) ?: colors.lastOrNull() ?: Color.Unspecified)
                        sizes.addLast(parseCssFontSize(AgreementCssFontSizeRegex.find(style)?.groupValues?.get(1)?.trim()) ?: sizes.lastOrNull() ?: TextUnit.Unspecified)
                    }
                }
            }
        }
        emit(text.substring(cursor))
    }
}

/**
 * Null fields and Unspecified values leave those attributes to the Text's own color and
 * typography.
 */
private fun currentStyle(
    bold: Int,
    italic: Int,
    underline: Int,
    colors: ArrayDeque<Color>,
    sizes: ArrayDeque<TextUnit>,
): SpanStyle {
    return SpanStyle(
        fontWeight = if (bold > 0) FontWeight.Bold else null,
        fontStyle = if (italic > 0) FontStyle.Italic else null,
        textDecoration = if (underline > 0) TextDecoration.Underline else null,
        color = colors.lastOrNull() ?: Color.Unspecified,
        fontSize = sizes.lastOrNull() ?: TextUnit.Unspecified,
    )
}

/**
 * "#f0a" expands to "ff00aa" and becomes 0xFFFF00AA with full alpha. rgb() and rgba() take the
 * first three one-to-three-digit numbers, each clamped to 0–255, so the alpha of rgba is ignored.
 * Only four color names are known; anything else returns null, and the caller then falls back to
 * the enclosing span's color.
 */
fun parseCssColor(value: String?): Color? {
    val raw = value?.trim()?.lowercase().orEmpty().ifEmpty { return null }
    if (raw.startsWith("#")) {
        var hex = raw.removePrefix("#")
        if (hex.length == 3) hex = hex.map { "$it$it" }.joinToString("")
        if (hex.length != 6) return null
        return runCatching { Color(("ff$hex").toLong(16)) }.getOrNull()
    }
    if (raw.startsWith("rgb")) {
        val values = Regex("""\d{1,3}""").findAll(raw).map { it.value.toInt().coerceIn(0, 255) }.toList()
        return if (values.size >= 3) Color(values[0], values[1], values[2]) else null
    }
    return when (raw) {
        "red" -> Color.Red
        "black" -> Color.Black
        "blue" -> Color.Blue
        "green" -> Color(0, 128, 0)
        else -> null
    }
}

/**
 * Accepts "14px" or a bare "14" and maps pixels one-to-one to sp. Other units such as "1.5em" and
 * a zero size return null.
 */
fun parseCssFontSize(value: String?): TextUnit? {
    val raw = value?.trim()?.lowercase().orEmpty().ifEmpty { return null }
    val px = Regex("""([\d.]+)\s*px""").find(raw)?.groupValues?.get(1)?.toFloatOrNull()
        ?: Regex("""^([\d.]+)$""").find(raw)?.groupValues?.get(1)?.toFloatOrNull()
        ?: return null
    return if (px > 0f) px.sp else null
}

private fun decodeAgreementEntities(value: String): String {
    if ("&" !in value) return value
    // One pass, so the text an entity decodes to is never decoded again ("&amp;lt;" gives "&lt;").
    // Only decimal numeric references are decoded, e.g. "&#65;" gives "A". Hex forms and unknown
    // names stay literal.
    return value.replace(Regex("&(?:nbsp|lt|gt|quot|#39|amp|#(\\d+));")) {
        // Group 1 is filled only for numeric references other than &#39;; "&#39;" matches its own
        // alternative and is looked up in the map.
        AgreementEntities[it.value] ?: it.groupValues[1].toIntOrNull()?.toChar()?.toString() ?: it.value
    }
}

/**
 * Splits the trimmed content at each token: a markdown link or image, an <img src>, or an <a
 * href>…</a>. Text between tokens goes through appendTextBlocks. Example: "See [terms](/t) now"
 * gives TextBlock("See"), LinkBlock("terms", "/t") and TextBlock("now"). When there are no tokens,
 * the whole text goes through the block-tag conversion and plain-URL detection.
 */
private fun parseAgreementBlocks(rawContent: String): List<AgreementContentBlock> {
    val content = rawContent.trim()
    if (content.isEmpty()) return emptyList()
    val matches = AgreementTokenRegex.findAll(content).toList()
    if (matches.isEmpty()) return agreementBlocksFromPlainText(richAgreementText(content))

    val blocks = mutableListOf<AgreementContentBlock>()
    var cursor = 0
    matches.forEach { match ->
        appendTextBlocks(content.substring(cursor, match.range.first), blocks)
        contentBlock(match)?.let(blocks::add)
        cursor = match.range.last + 1
    }
    appendTextBlocks(content.substring(cursor), blocks)
    return blocks
}

/**
 * Groups 1–3 are markdown, where "!" marks an image; group 4 is the img src; groups 5 and 6 are
 * the anchor href and its inner HTML. Link titles have their tags stripped and fall back to the
 * URL when blank. A token whose URL is blank after trimming yields null and adds no block.
 */
private fun contentBlock(match: MatchResult): AgreementContentBlock? {
    val groups = match.groupValues
    groups.getOrNull(3)?.trim().orEmpty().takeIf { it.isNotEmpty() }?.let { imageUrl ->
        return if (groups.getOrNull(1).orEmpty() == "!") {
            AgreementContentBlock.ImageBlock(imageUrl)
        } else {
            AgreementContentBlock.LinkBlock(plainAgreementText(groups.getOrNull(2).orEmpty()).ifBlank { imageUrl }, imageUrl)
        }
    }
    groups.getOrNull(4)?.trim().orEmpty().takeIf { it.isNotEmpty() }?.let { return AgreementContentBlock.ImageBlock(it) }
    groups.getOrNull(5)?.trim().orEmpty().takeIf { it.isNotEmpty() }?.let { url ->
        return AgreementContentBlock.LinkBlock(plainAgreementText(groups.getOrNull(6).orEmpty()).ifBlank { url }, url)
    }
    return null
}

/**
 * Segments that still contain '<', meaning inline tags such as <strong> or <span>, are kept whole
 * as one TextBlock for buildAgreementText. Other segments get URL detection and chunking. Block
 * tags were already turned into newlines by richAgreementText.
 */
private fun appendTextBlocks(rawText: String, blocks: MutableList<AgreementContentBlock>) {
    val text = richAgreementText(rawText)
    if (text.isEmpty()) return
    text.split(Regex("\n{2,}"))
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .forEach { segment ->
            if ("<" in segment) blocks.add(AgreementContentBlock.TextBlock(segment)) else blocks.addAll(agreementBlocksFromPlainText(segment))
        }
}

private fun agreementBlocksFromPlainText(text: String): List<AgreementContentBlock> {
    val blocks = mutableListOf<AgreementContentBlock>()
    var cursor = 0
    PlainUrlRegex.findAll(text).forEach { match ->
        val url = match.value.cleanPlainUrl()
        if (url.isEmpty()) return@forEach
        appendChunkedText(text.substring(cursor, match.range.first), blocks)
        val normalizedUrl = normalizeAgreementLink(url) ?: url
        blocks.add(AgreementContentBlock.LinkBlock(normalizedUrl, normalizedUrl))
        // Punctuation dropped from the URL stays in the text that follows it.
        cursor = match.range.first + url.length
    }
    appendChunkedText(text.substring(cursor), blocks)
    return blocks
}

private fun appendChunkedText(text: String, blocks: MutableList<AgreementContentBlock>) {
    blocks.addAll(textBlocks(text))
}

// Drops sentence punctuation that a plain-text URL match picked up at its end.
private fun String.cleanPlainUrl(): String {
    val value = trim()
    var end = value.length - 1
    while (end >= 0 && value[end] in LinkTrailingPunctuation) end--
    return value.substring(0, end + 1)
}

/**
 * Normalizes CRLF, collapses long blank runs, splits on blank lines, and chunks each paragraph at
 * a limit of 700 characters.
 */
private fun textBlocks(text: String): List<AgreementContentBlock.TextBlock> {
    val cleanText = text.replace("\r\n", "\n").replace(Regex("\n{3,}"), "\n\n").trim()
    if (cleanText.isEmpty()) return emptyList()
    val paragraphs = cleanText.split(Regex("\n{2,}")).map { it.trim() }.filter { it.isNotEmpty() }
    return paragraphs.ifEmpty { listOf(cleanText) }
        .flatMap { chunkedAgreementText(it, 700) }
        .map(AgreementContentBlock::TextBlock)
}

/**
 * Splits at line breaks when the text has several lines. A single long line is broken after each
 * full-width sentence mark (。；！？) and the pieces are regrouped.
 */
private fun chunkedAgreementText(text: String, maxLength: Int): List<String> {
    if (text.length <= maxLength) return listOf(text)
    val lineSegments = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    if (lineSegments.size > 1) return mergeTextParts(lineSegments, maxLength)
    val sentenceSegments = text
        .replace("。", "。\n")
        .replace("；", "；\n")
        .replace("！", "！\n")
        .replace("？", "？\n")
        .lines()
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    return mergeTextParts(sentenceSegments.ifEmpty { listOf(text) }, maxLength)
}

/**
 * Packs parts greedily, joining them with a newline while the length including the separator stays
 * within maxLength. Example with maxLength 10 and parts "abcd", "efgh", "ij": "abcd\nefgh" is 9
 * characters, and adding "ij" would make 12, so the chunks are "abcd\nefgh" and "ij". A part
 * longer than maxLength becomes its own chunk without being split.
 */
private fun mergeTextParts(parts: List<String>, maxLength: Int): List<String> {
    val chunks = mutableListOf<String>()
    var current = ""
    parts.forEach { segment ->
        current = when {
            current.isEmpty() -> segment
            current.length + segment.length + 1 <= maxLength -> "$current\n$segment"
            else -> {
                chunks.add(current)
                segment
            }
        }
    }
    if (current.isNotEmpty()) chunks.add(current)
    return chunks
}

/**
 * Turns block tags into line breaks but keeps inline tags. Closing p and div become a blank line,
 * opening ones vanish, and br becomes one newline. Runs of three or more newlines collapse, so
 * later paragraph splits produce no empty segments.
 */
private fun richAgreementText(value: String): String {
    return value
        .replace(Regex("""(?i)</p\s*>"""), "\n\n")
        .replace(Regex("""(?i)<p(?:\s[^>]*)?>"""), "")
        .replace(Regex("""(?i)</div\s*>"""), "\n\n")
        .replace(Regex("""(?i)<div(?:\s[^>]*)?>"""), "")
        .replace(Regex("""(?i)<br\s*/?>"""), "\n")
        .replace("\r\n", "\n")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()
}

/**
 * Removes every tag, for placeholder checks and link titles; unlike richAgreementText, a closing
 * div becomes a single newline here. Entities are replaced in order with &amp; last, so "&amp;lt;"
 * becomes "&lt;" rather than "<".
 */
private fun plainAgreementText(value: String): String {
    var text = value
        .replace(Regex("""(?i)<br\s*/?>"""), "\n")
        .replace(Regex("""(?i)</p\s*>"""), "\n\n")
        .replace(Regex("""(?i)</div\s*>"""), "\n")
        .replace(Regex("<[^>]+>"), "")
    listOf(
        "&nbsp;" to " ",
        "&lt;" to "<",
        "&gt;" to ">",
        "&quot;" to "\"",
        "&#39;" to "'",
        "&amp;" to "&",
    ).forEach { (entity, replacement) -> text = text.replace(entity, replacement) }
    return text.replace("\r\n", "\n").replace(Regex("\n{3,}"), "\n\n").trim()
}

/**
 * Example: "a b\n…" becomes "ab...", so spacing and the ellipsis character do not affect
 * placeholder matching.
 */
private fun String.comparableAgreementText(): String {
    return replace(Regex("""\s+"""), "")
        .replace("…", "...")
}

private fun normalizeAgreementLink(value: String): String? {
    val link = value.trim()
    if (link.isEmpty()) return null
    return when {
        link.startsWith("/") -> "${apiHost()}$link"
        "://" in link || link.startsWith("mailto:") || link.startsWith("tel:") -> link
        else -> "https://$link"
    }
}

/**
 * Absolute http(s) URLs pass unchanged, and root-relative paths get the API host. Otherwise a
 * value containing /uploads/ is rebased on the host from that segment, so "cdn/uploads/a.png"
 * becomes the host plus "/uploads/a.png". Anything else is passed to the image loader unchanged.
 */
private fun normalizeAgreementImageUrl(value: String): String? {
    val img = value.trim()
    if (img.isEmpty()) return null
    if (img.startsWith("http://") || img.startsWith("https://")) return img
    if (img.startsWith("/")) return "${apiHost()}$img"
    val uploadIndex = img.indexOf("/uploads/")
    return if (uploadIndex >= 0) "${apiHost()}${img.substring(uploadIndex)}" else img
}

/**
 * Drops one trailing slash and then a trailing "/api", so a base ending in "/api/" yields
 * everything before "/api".
 */
private fun apiHost(): String = ApiClient.baseUrl.removeSuffix("/").removeSuffix("/api")

/**
 * Includes closing brackets, so a URL written inside parentheses loses the ")" that the match
 * picked up.
 */
private val LinkTrailingPunctuation = setOf('。', '，', '、', '；', '：', '！', '？', '.', ',', ';', ':', '!', '?', ')', '）', ']', '】')

/**
 * DOT_MATCHES_ALL lets anchor text span lines, and the lazy .*? ends each anchor at its first
 * closing </a>. The markdown alternative is tried first at each position.
 */
private val AgreementTokenRegex = Regex(
    """(!)?\[([^\]]*)]\(([^)]+)\)|<img[^>]+src=["']([^"']+)["'][^>]*>|<a[^>]+href=["']([^"']+)["'][^>]*>(.*?)</a>""",
    setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
)

// A URL ends at the first non-ASCII character, so Chinese text written right after it stays text.
private val PlainUrlRegex = Regex("""https?://[^\s<>"'\u0080-\uFFFF]+""")
/**
 * The attribute part steps over quoted values, so a '>' inside quotes does not end the tag.
 */
private val AgreementInlineTagRegex = Regex("""<(/?)([a-zA-Z0-9]+)((?:[^<>"']|"[^"]*"|'[^']*')*)>""")
/**
 * Reads only double-quoted style attributes.
 */
private val AgreementStyleAttrRegex = Regex("""style\s*=\s*"([^"]*)"""", RegexOption.IGNORE_CASE)
/**
 * The (?:^|;) anchor keeps "color" from matching inside "background-color".
 */
private val AgreementCssColorRegex = Regex("""(?:^|;)\s*color\s*:\s*([^;]+)""", RegexOption.IGNORE_CASE)
private val AgreementCssFontSizeRegex = Regex("""(?:^|;)\s*font-size\s*:\s*([^;]+)""", RegexOption.IGNORE_CASE)
/**
 * Keyed by the full entity text so decodeAgreementEntities can look up a whole match.
 */
private val AgreementEntities = mapOf("&nbsp;" to " ", "&lt;" to "<", "&gt;" to ">", "&quot;" to "\"", "&#39;" to "'", "&amp;" to "&")

@Preview(showBackground = true)
@Composable
private fun AgreementDetailPreview() {
    JifengDataRecoveryTheme { AgreementDetailContent("用户协议", AgreementDetailUiState(), onBack = {}, onRetry = {}) }
}
