/*
 * Holds one service plan with nullable fields and derives display values: an id falling back to
 * legacyId, then the display name, a default name, and a yuan price string.
 */
package cn.lormenia.datarecovery.data.home

import java.util.Locale

data class HomeContentPlanDto(
    val id: String? = null,
    val legacyId: Int? = null,
    val name: String? = null,
    val price: Double? = null,
    val description: String? = null,
    val membershipLevel: String? = null,
) {
    val stableId: String
        get() = id?.takeIf { it.isNotBlank() } ?: legacyId?.toString() ?: displayName

    val displayName: String
        get() = name?.trim().orEmpty().ifBlank { "恢复服务" }

    val displayDescription: String
        get() = description?.plainText().orEmpty()

    val displayPrice: Double
        get() = price ?: 0.0

    val displayPriceText: String
        get() = when {
            displayPrice <= 0 -> "¥0"
            // Whole prices drop decimals, e.g. 99.0 gives "¥99" while 99.5 gives "¥99.50"; zero,
            // negative or missing prices give "¥0".
            displayPrice % 1.0 == 0.0 -> String.format(Locale.CHINA, "¥%.0f", displayPrice)
            else -> String.format(Locale.CHINA, "¥%.2f", displayPrice)
        }
}
