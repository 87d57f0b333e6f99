/*
 * Holds one page module with every field nullable and derives normalised display values through
 * computed properties. HomePageContentDto filters and sorts modules with isVisible,
 * displaySortOrder and stableId.
 */
package cn.lormenia.datarecovery.data.home

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class HomePageModuleDto(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val body: String? = null,
    val icon: String? = null,
    val imageUrl: String? = null,
    @SerializedName("image_url")
    val imageUrlSnakeCase: String? = null,
    val enabled: Boolean? = null,
    val sortOrder: Int? = null
) {
    /**
     * When id is blank after trimming, joins displayType, displaySortOrder and displayTitle with
     * hyphens. For example, type "Info-Card", no order and title "A" give "info_card-0-A". Id-less
     * modules that share all three also share this id.
     */
    val stableId: String
        get() {
            val normalizedId = id.trimmed()
            return normalizedId.ifBlank { "$displayType-$displaySortOrder-$displayTitle" }
        }

    val displayType: String
        get() = type.trimmed().lowercase(Locale.ROOT).replace("-", "_")

    val displayTitle: String
        get() = title.trimmed()

    val displaySubtitle: String
        get() = subtitle.trimmed()

    val displayBody: String
        get() = body.trimmed()

    /**
     * Prefers imageUrl and uses the image_url field only when the first is blank after trimming.
     * Returns null when both are blank.
     */
    val displayImageUrl: String?
        get() = listOf(imageUrl, imageUrlSnakeCase)
            .map { it.trimmed() }
            .firstOrNull { it.isNotBlank() }

    val isVisible: Boolean
        get() = enabled ?: true

    val displaySortOrder: Int
        get() = sortOrder ?: 0
}
