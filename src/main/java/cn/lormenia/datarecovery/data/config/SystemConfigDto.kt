/*
 * Maps the system configuration JSON onto nullable string fields, then derives typed values from
 * them on each read. Both flags parse their text through toConfigBoolean, so blank or unrecognized
 * values fall back to a fixed default. qualificationRows turns the record number and name fields
 * into display rows, trimming each value and dropping blank ones.
 */
package cn.lormenia.datarecovery.data.config

import com.google.gson.annotations.SerializedName

data class SystemConfigDto(
    @SerializedName("sanf_status")
    val sanfStatus: String? = null,

    @SerializedName("first_install_popup_enabled")
    val firstInstallPopupEnabledValue: String? = null,

    @SerializedName("permission_notice_title")
    val permissionNoticeTitle: String? = null,

    @SerializedName("permission_notice_content")
    val permissionNoticeContent: String? = null,

    @SerializedName("icp_record_number")
    val icpRecordNumber: String? = null,

    @SerializedName("icp_record_url")
    val icpRecordUrl: String? = null,

    @SerializedName("public_security_record_number")
    val publicSecurityRecordNumber: String? = null,

    @SerializedName("public_security_record_url")
    val publicSecurityRecordUrl: String? = null,

    @SerializedName("software_copyright_name")
    val softwareCopyrightName: String? = null,

    @SerializedName("order_timeout_hours")
    val orderTimeoutHours: String? = null,

    @SerializedName("membership_duration_days")
    val membershipDurationDays: String? = null,

    @SerializedName("order_usage_guide_title")
    val orderUsageGuideTitle: String? = null,

    @SerializedName("order_usage_guide_content")
    val orderUsageGuideContent: String? = null,

    @SerializedName("order_usage_guide_steps")
    val orderUsageGuideSteps: String? = null,

    @SerializedName("order_usage_guide_notes")
    val orderUsageGuideNotes: String? = null,

    @SerializedName("member_benefit_active_label")
    val memberBenefitActiveLabel: String? = null,
) {
    // Defaults to true when sanf_status is null, blank or unrecognized; "0", "false", "no" or
    // "off" turn it off.
    val thirdPartyLoginEnabled: Boolean
        get() = sanfStatus.toConfigBoolean(defaultValue = true)

    // Off unless the value reads "1", "true", "yes" or "on", ignoring case and surrounding spaces.
    val firstInstallPopupEnabled: Boolean
        get() = firstInstallPopupEnabledValue.toConfigBoolean(defaultValue = false)

    val qualificationRows: List<QualificationRow>
        get() = buildList {
            // A row is added only for a non-blank number; a blank URL still adds the row, with a
            // null url.
            icpRecordNumber.trimmedNonEmpty()?.let { number ->
                add(
                    QualificationRow(
                        title = "ICP备案：$number",
                        url = icpRecordUrl.trimmedNonEmpty(),
                    )
                )
            }
            publicSecurityRecordNumber.trimmedNonEmpty()?.let { number ->
                add(
                    QualificationRow(
                        title = "公安备案：$number",
                        url = publicSecurityRecordUrl.trimmedNonEmpty(),
                    )
                )
            }
            softwareCopyrightName.trimmedNonEmpty()?.let { name ->
                add(QualificationRow(title = "软著：$name"))
            }
        }.ifEmpty { listOf(QualificationRow(title = "资质信息待完善")) }
}
