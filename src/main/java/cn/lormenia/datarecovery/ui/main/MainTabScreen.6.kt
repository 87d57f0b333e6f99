package cn.lormenia.datarecovery.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cn.lormenia.datarecovery.R
import kotlin.math.min

private val PermissionNoticeUrlRegex = Regex("https?://[^\\s<>\"']+")

private fun permissionNoticeBlocks(message: String): List<PermissionNoticeBlock> {
    val blocks = mutableListOf<PermissionNoticeBlock>()
    var cursor = 0

    PermissionNoticeUrlRegex.findAll(message).forEach { match ->
        val ActualLink = match.value.trimEnd { it in PermissionNoticeLinkTrailingPunctuation }
        if (ActualLink.isNotEmpty()) {
            appendPermissionNoticeText(message.substring(cursor, match.range.first), blocks)
            blocks += PermissionNoticeBlock.Link(ActualLink)
            // The cursor skips the whole raw match, so trailing punctuation trimmed off the link
            // is not carried into the next text block.
            cursor = match.range.first + match.value.length
        }
    }

    appendPermissionNoticeText(message.substring(cursor), blocks)
    // An empty or whitespace-only message yields no blocks, so it falls back to one Text block
    // holding the raw message.
    return blocks.ifEmpty { listOf(PermissionNoticeBlock.Text(message)) }
}

private fun appendPermissionNoticeText(text: String, blocks: MutableList<PermissionNoticeBlock>) {
    // Collapse runs of three or more newlines into a single blank line.
    val displayText = text
        .replace("\r\n", "\n")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()
    // Whitespace-only gaps, such as between two adjacent links, add no block.
    if (displayText.isNotEmpty()) {
        blocks += PermissionNoticeBlock.Text(displayText)
    }
}

// Main root background colors.
private val IosMainRootBlue = Color(0xFF4785F7)
private val IosMainRootProfileBlue = Color(0xFFA8C7FF)
private val IosMainRootHiddenBlue = Color(0xFFEBF2FF)

private fun mainRootBackgroundColor(selectedTab: Int, isTabBarHidden: Boolean): Color {
    return when {
        // A hidden tab bar takes precedence over the selected tab.
        isTabBarHidden -> IosMainRootHiddenBlue
        selectedTab == 4 -> IosMainRootProfileBlue
        else -> IosMainRootBlue
    }
}

@Composable
private fun FirstInstallRecoveryPopup(
    onRestore: () -> Unit,
    onLater: () -> Unit
) {
    // The no-op click handler without indication consumes taps on the scrim so they never reach
    // the content underneath.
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
        // For a 360dp-wide container, width = 312 and height = 312 * 1192 / 769 ≈ 483.6.
        val popupHeight = popupWidth * 1192f / 769f
        // The aspect ratio matches popupHeight, so the hit areas line up with the drawn image.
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
            // At a width of 312, x ≈ 170.8 and y ≈ 369.6.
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
    // Offset is applied before size, relative to the TopStart corner. The semantics supply the
    // label and button role, since the image itself has no content description.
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
