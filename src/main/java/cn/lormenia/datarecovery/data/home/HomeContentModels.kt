/*
 * Helpers that turn loosely typed server text and Gson trees into display strings, line lists and
 * typed values. plainText and notePlainText flatten HTML fragments, and noteLines splits note text
 * into lines. JsonObject lookups try several keys in order and take the first usable value. The
 * text cleaners reject any text shaped like a JSON object or array, and that is the only text
 * jsonObjectOrNull will parse. sortedBySlot gives project lists a stable display order.
 */
package cn.lormenia.datarecovery.data.home

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

// Strips HTML tags and entities; text that looks like raw JSON is dropped.
internal fun String.plainText(): String = replace(Regex("<[^>]*>"), "")
    .replace("&nbsp;", " ")
    .replace("&amp;", "&")
    .replace("&lt;", "<")
    .replace("&gt;", ">")
    .replace(Regex("\\s+"), " ")
    .trim()
    .takeUnless { it.isJsonLikeText() }
    .orEmpty()

// Like plainText, but keeps line breaks from <br>, </p> and </div>.
internal fun String.notePlainText(): String = replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
    .replace(Regex("</p\\s*>|</div\\s*>", RegexOption.IGNORE_CASE), "\n")
    .replace(Regex("<[^>]*>"), "")
    .replace("&nbsp;", " ")
    .replace("&amp;", "&")
    .replace("&lt;", "<")
    .replace("&gt;", ">")
    .replace("\r\n", "\n")
    .replace("\r", "\n")
    .trim()
    .takeUnless { it.isJsonLikeText() }
    .orEmpty()

/**
 * Pipes become line breaks, then the text splits on newlines and on fullwidth and ASCII
 * semicolons. For example, "a|b；c; ;" gives [a, b, c], because blank pieces are dropped.
 */
internal fun String.noteLines(): List<String> = replace("|", "\n")
    .split("\n", "；", ";")
    .map(String::trim)
    .filter(String::isNotEmpty)

internal fun String?.trimmed(): String = this?.trim().orEmpty()

/**
 * Only trimmed text shaped like JSON is parsed. A top-level array or malformed text gives null.
 */
internal fun String?.jsonObjectOrNull(): JsonObject? {
    val text = this?.trim() ?: return null
    if (!text.isJsonLikeText()) return null
    return runCatching { JsonParser.parseString(text).asJsonObjectOrNull() }.getOrNull()
}

/**
 * Only the first and last characters are checked, so "{x}" counts even though it does not parse.
 */
private fun String.isJsonLikeText(): Boolean {
    val text = trim()
    return (text.startsWith("{") && text.endsWith("}")) ||
        (text.startsWith("[") && text.endsWith("]"))
}

/**
 * A missing sortOrder sorts as Int.MAX_VALUE, so those items go last, and ties break on the
 * lowercase stableId. For example, (2,"b"), (null,"a"), (2,"A") become (2,"A"), (2,"b"),
 * (null,"a"). A null list yields an empty list.
 */
fun List<HomeContentProjectDto>?.sortedBySlot(): List<HomeContentProjectDto> {
    return orEmpty().sortedWith(
        compareBy<HomeContentProjectDto> { item -> item.sortOrder ?: Int.MAX_VALUE }
            .thenBy { item -> item.stableId.lowercase() }
    )
}

/**
 * Keys are tried in the given order. A null receiver, or no key with a non-blank value, yields
 * null.
 */
internal fun JsonObject?.firstString(vararg keys: String): String? {
    keys.forEach { key ->
        val value = this?.get(key).displayString()?.takeIf(String::isNotBlank)
        if (value != null) return value
    }
    return null
}

/**
 * Only real JSON booleans count, so the string "true" or the number 1 is skipped.
 */
internal fun JsonObject?.firstBoolean(vararg keys: String): Boolean? {
    keys.forEach { key ->
        val element = this?.get(key)
        if (element?.isJsonPrimitive == true && element.asJsonPrimitive.isBoolean) {
            return element.asBoolean
        }
    }
    return null
}

/**
 * An array keeps its non-blank displayable items. A single value is split with noteLines, so "a;b"
 * gives [a, b].
 */
internal fun JsonObject?.stringList(key: String): List<String> {
    val element = this?.get(key) ?: return emptyList()
    if (element.isJsonArray) {
        return element.asJsonArray
            .mapNotNull { item -> item.displayString()?.takeIf(String::isNotBlank) }
    }
    return element.displayString()?.noteLines().orEmpty()
}

// Objects are shown through their first non-blank title, text, name or content field.
internal fun JsonElement?.displayString(): String? {
    if (this == null || isJsonNull) return null
    // Numbers and booleans come back as their text form.
    if (isJsonPrimitive) return asString.trim()
    if (isJsonObject) {
        val obj = asJsonObject
        // Nested objects are searched recursively through the same keys, and arrays give null.
        return listOf("title", "text", "name", "content")
            .firstNotNullOfOrNull { key -> obj.get(key)?.displayString()?.takeIf(String::isNotBlank) }
    }
    return null
}

internal fun JsonElement?.asJsonObjectOrNull(): JsonObject? = if (this?.isJsonObject == true) asJsonObject else null

internal fun JsonElement?.booleanOrNull(): Boolean? {
    val value = this ?: return null
    return if (value.isJsonPrimitive && value.asJsonPrimitive.isBoolean) value.asBoolean else null
}

/**
 * Only JSON numbers qualify, so a numeric string such as "3" gives null.
 */
internal fun JsonElement?.intOrNull(): Int? {
    val value = this ?: return null
    return if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber) value.asInt else null
}
