/*
 * Holds one membership plan from the server and derives display values from it. Null or blank
 * fields fall back to defaults.
 */
package cn.lormenia.datarecovery.data.membership

import java.util.Locale

data class MembershipPlanDto(
    val planType: String? = null,
    val label: String? = null,
    val price: Double? = null,
    val durationDays: Int? = null,
    val projectId: String? = null,
    val planId: String? = null
) {
    /**
     * Uses planType, or label when planType is null or blank, or an empty string when both are
     * missing.
     */
    val stableId: String
        get() = planType?.takeIf { it.isNotBlank() } ?: label.orEmpty()

    val displayLabel: String
        get() = label?.takeIf { it.isNotBlank() } ?: when (planType) {
            "premium" -> "高级会员"
            "standard" -> "普通会员"
            else -> "会员套餐"
        }

    val displayPrice: Double
        get() = price ?: 0.0

    val displayPriceText: String
        get() = when {
            // A null price and a negative price both show as ¥0.
            displayPrice <= 0.0 -> "¥0"
            // Whole prices drop their decimals, so 30.0 shows as ¥30 while 29.9 shows as ¥29.90.
            displayPrice % 1.0 == 0.0 -> String.format(Locale.CHINA, "¥%.0f", displayPrice)
            else -> String.format(Locale.CHINA, "¥%.2f", displayPrice)
        }

    val durationText: String
        get() {
            // A null, zero or negative durationDays shows the fallback text.
            val days = durationDays ?: 0
            return if (days > 0) {
                "${days}天有效期"
            } else {
                "有效期以后台配置为准"
            }
        }
}
