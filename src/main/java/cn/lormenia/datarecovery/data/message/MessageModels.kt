/*
 * Turns an optional server timestamp string into local display text, or a placeholder when there
 * is none.
 */
package cn.lormenia.datarecovery.data.message

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

// Tries each known server format as UTC; falls back to the trimmed raw text if none parses.
fun String?.messageDateText(): String {
    // Null, empty or whitespace-only input returns "-" before any parsing.
    val text = this?.trim()?.takeIf { it.isNotEmpty() } ?: return "-"
    // Longer patterns come first because parse accepts a matching prefix, so "yyyy-MM-dd" alone
    // would silently drop the time from a full timestamp.
    val formats = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd"
    )
    val date = formats.firstNotNullOfOrNull { pattern ->
        runCatching {
            SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(text)
        }.getOrNull()
    } ?: return text
    // The parsed instant is rendered in the device's default zone.
    return SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA).apply {
        timeZone = TimeZone.getDefault()
    }.format(date)
}
