/*
 * Decides from an AuthMembershipDto whether a membership is active and whether its level satisfies
 * a required level. Only the status "active" counts as active.
 */
package cn.lormenia.datarecovery.data.membership

import cn.lormenia.datarecovery.data.auth.AuthMembershipDto

object MembershipHelper {
    fun isActive(membership: AuthMembershipDto?): Boolean {
        return membership?.status == "active"
    }

    fun activeLevel(membership: AuthMembershipDto?): String? {
        return if (isActive(membership)) membership?.level else null
    }

    private fun rank(level: String?): Int {
        // Matching ignores case and surrounding whitespace.
        return when ((level ?: "").trim().lowercase()) {
            "premium" -> 2
            "standard" -> 1
            else -> 0
        }
    }

    fun covers(membership: AuthMembershipDto?, level: String?): Boolean {
        val required = rank(level)
        // A null, blank or unknown required level ranks 0, so it is never reported as covered.
        if (required <= 0) return false
        val active = activeLevel(membership) ?: return false
        // Example: active premium (2) covers standard (1), but active standard does not cover
        // premium.
        return rank(active) >= required
    }
}
