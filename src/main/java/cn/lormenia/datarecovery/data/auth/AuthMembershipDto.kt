/*
 * Describes a membership by level, status, start date and end date.
 */
package cn.lormenia.datarecovery.data.auth

data class AuthMembershipDto(
    val id: String? = null,
    val level: String? = null,
    val status: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)
