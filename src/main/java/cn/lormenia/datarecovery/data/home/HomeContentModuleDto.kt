/*
 * Holds one home-page content module with all-nullable fields and derives display values with
 * defaults. Missing values fall back to a built id, a per-type title, visible, and sort order 0.
 * Text, mode, steps and image values are looked up in the JSON content under several alternative
 * key names.
 */
package cn.lormenia.datarecovery.data.home

import com.google.gson.JsonObject

data class HomeContentModuleDto(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val enabled: Boolean? = null,
    val sortOrder: Int? = null,
    val content: JsonObject? = null,
) {
    /**
     * When id is blank, builds an id from type, sort order and title, e.g. type "Service-Flow"
     * with no sortOrder or title gives "service_flow-0-服务流程".
     */
    val stableId: String
        get() = id.trimmed().ifBlank { "$displayType-$displaySortOrder-$displayTitle" }

    /**
     * Normalizing lets "Usage-Scenario" match the "usage_scenario" title key below.
     */
    val displayType: String
        get() = type.trimmed().lowercase().replace("-", "_")

    val displayTitle: String
        get() = title.trimmed().ifBlank {
            when (displayType) {
                "service_description" -> "服务说明"
                "usage_scenario" -> "适用场景"
                "comparison" -> "为什么选择我们？"
                "reviews" -> "客户评价"
                "service_flow" -> "服务流程"
                else -> "说明"
            }
        }

    /**
     * Only an explicit false hides a module; a missing flag shows it.
     */
    val isVisible: Boolean
        get() = enabled ?: true

    val displaySortOrder: Int
        get() = sortOrder ?: 0

    val displayContentText: String
        get() = content.firstString("text", "content", "body")?.plainText().orEmpty()

    val displayNoteText: String
        get() = content.firstString("text", "content", "body")?.notePlainText().orEmpty()

    val displayContentMode: String
        get() = content.firstString("mode", "displayMode", "contentMode").trimmed().lowercase()

    /**
     * Items are read only when steps yields an empty list.
     */
    val displayFlowSteps: List<String>
        get() = (content.stringList("steps").ifEmpty { content.stringList("items") })

    val shouldShowNumbers: Boolean
        get() = content.firstBoolean("showNumbers", "numbered") ?: false

    val displayImageUrl: String?
        get() = content.firstString("imageUrl", "imageURL", "image_url", "imgUrl", "img_url").trimmed().takeIf { it.isNotBlank() }
}
