package cn.lormenia.datarecovery.data.config

/**
 * Null, empty and whitespace-only strings map to null; anything else comes back trimmed.
 */
fun String?.trimmedNonEmpty(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

// Reads a loosely formatted flag; blank or unknown values fall back to the default.
internal fun String?.toConfigBoolean(defaultValue: Boolean): Boolean {
    val value = this?.trim()?.lowercase().orEmpty()
    if (value.isEmpty()) return defaultValue
    // Matching ignores case and padding, so " ON " reads as true.
    if (value in setOf("1", "true", "yes", "on")) return true
    if (value in setOf("0", "false", "no", "off")) return false
    return defaultValue
}
