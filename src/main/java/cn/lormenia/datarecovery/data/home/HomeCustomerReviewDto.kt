/*
 * Holds one customer review parsed by Gson, where a value may arrive under a camelCase or a
 * snake_case key. Each display getter takes the first non-blank candidate after trimmed() and
 * otherwise falls back to fixed text, empty text or null; defaultReviews gives two built-in
 * entries.
 */
package cn.lormenia.datarecovery.data.home

import com.google.gson.annotations.SerializedName

data class HomeCustomerReviewDto(
    val id: String? = null,
    val name: String? = null,
    val memberType: String? = null,
    @SerializedName("member_type")
    val memberTypeSnakeCase: String? = null,
    val date: String? = null,
    val reviewDate: String? = null,
    @SerializedName("review_date")
    val reviewDateSnakeCase: String? = null,
    val content: String? = null,
    val imageUrl: String? = null,
    @SerializedName("image_url")
    val imageUrlSnakeCase: String? = null,
    val avatarUrl: String? = null,
    @SerializedName("avatar_url")
    val avatarUrlSnakeCase: String? = null,
    val sortOrder: Int? = null
) {
    /**
     * With a blank id, the key is joined from the display fields, so reviews with equal name, date
     * and content share one key.
     */
    val stableId: String
        get() = id.trimmed().ifBlank { "$displayName-$displayDate-$displayContent" }

    val displayName: String
        get() = name.trimmed().ifBlank { "服务用户" }

    /**
     * The camelCase key wins over snake_case; if both are blank a fixed package label is used.
     */
    val displayMemberType: String
        get() = listOf(memberType, memberTypeSnakeCase)
            .map { it.trimmed() }
            .firstOrNull { it.isNotBlank() }
            ?: "远程服务套餐"

    val displayDate: String
        get() = listOf(date, reviewDate, reviewDateSnakeCase)
            .map { it.trimmed() }
            .firstOrNull { it.isNotBlank() }
            .orEmpty()

    val displayContent: String
        get() = content?.plainText().orEmpty()

    /**
     * Image URLs are tried before avatar URLs; the result is null, not empty, when all four are
     * blank.
     */
    val displayImageUrl: String?
        get() = listOf(imageUrl, imageUrlSnakeCase, avatarUrl, avatarUrlSnakeCase)
            .map { it.trimmed() }
            .firstOrNull { it.isNotBlank() }

    /**
     * A missing order counts as 0, tying with an explicit 0.
     */
    val displaySortOrder: Int
        get() = sortOrder ?: 0

    companion object {
        val defaultReviews = listOf(
            HomeCustomerReviewDto(
                id = "default-premium",
                name = "周先生",
                memberType = "高级远程服务套餐",
                date = "2025-10-10 18:00",
                content = "高级远程服务套餐确实很方便，工程师远程协助很快，也很有耐心，很好的一次服务。"
            ),
            HomeCustomerReviewDto(
                id = "default-standard",
                name = "吴女士",
                memberType = "标准远程服务套餐",
                date = "2025-12-05 14:30",
                content = "照片恢复得很全，基本都找回来了，客服响应也很快，很满意。"
            )
        )
    }
}
