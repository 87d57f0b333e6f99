/*
 * Shows a permission notice dialog with title and body taken from the system config when that
 * loads, and localized defaults otherwise. Confirming writes true under
 * PermissionNoticeAcceptedKey in the PermissionNoticePrefs file and then calls onAccept, while
 * cancelling calls onExit. The body passes through permissionNoticeAnnotated, which turns
 * HTML-like text into a styled AnnotatedString with underlined blue links.
 */
package cn.lormenia.datarecovery.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.lormenia.datarecovery.core.language.appLocalized
import cn.lormenia.datarecovery.data.config.SystemConfigRepository
import cn.lormenia.datarecovery.ui.components.AppAlertDialog
import cn.lormenia.datarecovery.ui.theme.BluePrimary
import cn.lormenia.datarecovery.ui.theme.TextSecondary

const val PermissionNoticePrefs = "permission_notice_prefs"

const val PermissionNoticeAcceptedKey = "permission_notice_accepted_v1"

/**
 * Each channel allows up to three digits, so a value such as 300 still matches and is then clamped
 * to 255.
 */
private val PermissionNoticeRgbRegex = Regex("""rgb\(\s*(\d{1,3})\s*,\s*(\d{1,3})\s*,\s*(\d{1,3})\s*\)""", RegexOption.IGNORE_CASE)

/**
 * A URL stops at whitespace, angle brackets or quotes, so a URL inside an href attribute ends at
 * its closing quote.
 */
private val PermissionNoticeUrlRegex = Regex("""https?://[^\s<>"']+""")

private val PermissionNoticeLinkStyles =
    TextLinkStyles(
        style = SpanStyle(
            color = BluePrimary,
            textDecoration = TextDecoration.Underline
        )
    )

@Composable
fun PermissionNoticeGate(
    onAccept: () -> Unit,
    onExit: () -> Unit = {}
) {
    // The application context is enough for shared preferences and keeps the click handler from
    // holding the activity.
    val context = LocalContext.current.applicationContext
    val repository = remember { SystemConfigRepository() }
    val title = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, the load runs once while the gate stays in composition; on failure both
    // states stay null and the localized defaults show.
    LaunchedEffect(Unit) {
        repository.loadSystemConfig().onSuccess {
            // Blank or whitespace-only values become null, so they fall back to the defaults
            // instead of showing an empty title.
            title.value = it.permissionNoticeTitle?.trim()?.takeIf { value -> value.isNotEmpty() }
            message.value = it.permissionNoticeContent?.trim()?.takeIf { value -> value.isNotEmpty() }
        }
    }

    val bodyText = message.value ?: appLocalized("权限使用说明正文")

    // Dismiss requests are ignored here, so the confirm and cancel handlers are the paths that
    // report a choice.
    AppAlertDialog(
        onDismissRequest = {},
        title = title.value ?: appLocalized("权限使用说明"),
        message = bodyText,
        confirmText = appLocalized("同意并继续"),
        onConfirm = {
            context.getSharedPreferences(PermissionNoticePrefs, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PermissionNoticeAcceptedKey, true)
                .apply()
            onAccept()
        },
        cancelText = appLocalized("不同意并退出"),
        onCancel = onExit,
        messageTextAlign = TextAlign.Start,
        width = 360.dp,
        messageContent = {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = remember(bodyText) { permissionNoticeAnnotated(bodyText) },
                color = TextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
                lineHeight = 20.sp
            )
            Text(
                text = appLocalized("此处不单独申请系统权限;具体权限将在您使用对应功能时,由系统单独弹窗供您选择允许或拒绝。"),
                color = TextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Start,
                lineHeight = 18.sp
            )
        }
    })
}

// Plain text stays as is; otherwise rgb() colors become hex, bare URLs become links, and the result is parsed as HTML.
private fun permissionNoticeAnnotated(text: String): AnnotatedString {
    // Text with no tag, entity or "http" skips HTML parsing, so its raw newlines are kept without
    // conversion to <br>.
    if (!text.contains('<') && !text.contains('&') && !text.contains("http", ignoreCase = true)) {
        return AnnotatedString(text)
    }
    val rgbResolved = if (text.contains("rgb(", ignoreCase = true)) {
        // For example, "rgb(0, 128, 255)" becomes "#0080FF".
        text.replace(PermissionNoticeRgbRegex) { matchResult ->
            val r = matchResult.groupValues[1].toInt().coerceIn(0, 255)
            val g = matchResult.groupValues[2].toInt().coerceIn(0, 255)
            val b = matchResult.groupValues[3].toInt().coerceIn(0, 255)
            "#%02X%02X%02X".format(r, g, b)
        }
    } else {
        text
    }
    // If an anchor tag is already present, bare URLs are left alone, so existing links are not
    // wrapped a second time.
    val normalized = if (rgbResolved.contains("<a", ignoreCase = true)) {
        rgbResolved
    } else {
        rgbResolved.replace(PermissionNoticeUrlRegex) { matchResult ->
            val url = matchResult.value
            """<a href="$url">$url</a>"""
        }
    }
    // HTML parsing treats raw newlines as spaces, so each one becomes <br> to keep the line
    // breaks.
    val html = normalized.replace("\n", "<br>")
    return AnnotatedString.fromHtml(html, linkStyles = PermissionNoticeLinkStyles)
}
