/*
 * Turns a loosely shaped project record into ready-to-show values, because the same data may
 * arrive under several keys: camelCase, snake_case or alternate names. Each computed property
 * takes the first usable source, then falls back to a JSON object parsed from the illustrate,
 * description or describe text, and finally to built-in defaults. Nothing is cached, so every read
 * recomputes the whole chain. displayIllustrate and displayServiceNotes read displayModules, which
 * can build defaultContentModules, which reads displayUsageScenario and then
 * embeddedContentConfig; none of these calls lead back to displayModules, so the chain cannot
 * loop.
 */
package cn.lormenia.datarecovery.data.home

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class HomeContentProjectDto(
    val id: String? = null,
    val legacyId: Int? = null,
    val kind: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val description: String? = null,
    val describe: String? = null,
    val illustrate: String? = null,
    val commitment: String? = null,
    val rawCommitment: String? = null,
    val commitmentRaw: String? = null,
    val serviceNotesText: String? = null,
    @SerializedName("service_notes_text") val serviceNotesTextSnakeCase: String? = null,
    val sortOrder: Int? = null,
    val includedInMembership: Boolean? = null,
    val reviews: List<HomeCustomerReviewDto>? = null,
    val customerReviews: List<HomeCustomerReviewDto>? = null,
    val usageScenario: HomeUsageScenarioDto? = null,
    @SerializedName("usage_scenario") val usageScenarioSnakeCase: HomeUsageScenarioDto? = null,
    val modules: List<HomeContentModuleDto>? = null,
    val contentModules: List<HomeContentModuleDto>? = null,
    val plans: List<HomeContentPlanDto>? = null,
    val costList: List<HomeContentPlanDto>? = null,
    val cost_list: List<HomeContentPlanDto>? = null
) {
    /**
     * Uses id unless it is blank, then legacyId as text, then name; for example id "" and legacyId
     * 7 give "7". If all three are missing the result is an empty string, so it is not guaranteed
     * to be unique.
     */
    val stableId: String
        get() = id?.takeIf { it.isNotBlank() }
            ?: legacyId?.toString()
            ?: name.orEmpty()

    val displayName: String
        get() = name?.trim()?.takeIf { it.isNotEmpty() } ?: "-"

    /**
     * The first of description and describe whose plain text is not blank wins. Otherwise the
     * first plan's price text is used with the suffix " 起", so a price of "99" gives "99 起". With
     * no plans, orEmpty yields "".
     */
    val displaySubtitle: String
        get() = listOf(description, describe)
            .firstNotNullOfOrNull { value -> value?.plainText()?.takeIf { it.isNotBlank() } }
            ?: availablePlans.firstOrNull()?.displayPriceText?.let { "$it 起" }
            .orEmpty()

    /**
     * An empty plans or costList falls through to the next source, whereas cost_list is used even
     * when it is empty.
     */
    val availablePlans: List<HomeContentPlanDto>
        get() = plans?.takeIf { it.isNotEmpty() }
            ?: costList?.takeIf { it.isNotEmpty() }
            ?: cost_list
            .orEmpty()

    /**
     * Candidates are tried in this order, and the first one with non-blank plain text is returned.
     * Reading displayModules here may build the default modules, but their content text is not
     * shown in this code.
     */
    val displayIllustrate: String
        get() = listOf(
            displayUsageScenario?.displayContent,
            embeddedContentConfig?.firstString("usageScenarioContent", "usage_scenario_content"),
            displayModules.firstOrNull { it.displayType == "usage_scenario" }?.displayContentText,
            illustrate,
            description
        ).firstNotNullOfOrNull { value ->
            value?.plainText()?.takeIf { it.isNotBlank() }
        } ?: "工程师一对一处理\n订单进度全程可查"

    /**
     * Any text field whose note lines come out empty is skipped. After them, the note text of the
     * first visible service_description module is tried, and the four fixed lines are used only
     * when both steps give nothing.
     */
    val displayServiceNotes: List<String>
        get() = listOf(
            serviceNotesText,
            serviceNotesTextSnakeCase,
            commitmentRaw,
            rawCommitment,
            commitment
        ).firstNotNullOfOrNull { value ->
            value?.notePlainText()?.noteLines()?.takeIf { it.isNotEmpty() }
        } ?: displayModules.firstOrNull { it.displayType == "service_description" }
            ?.displayNoteText
            ?.noteLines()
            ?.takeIf { it.isNotEmpty() }
            ?: listOf(
                "下单后可从底部服务入口进入“我的客服”获取工程师帮助；",
                "请确保恢复设备是您本人所有，切勿用于非法途径；",
                "服务费用和方案以当前页面选中的恢复项目为准；",
                "丢失数据无法保证100%恢复，具体以最终结果为准；"
            )

    /**
     * Explicit scenario objects take precedence. Only when both normalize to null is a scenario
     * built from the embedded config, reading each key in camelCase first and then snake_case.
     */
    val displayUsageScenario: HomeUsageScenarioDto?
        get() = listOf(usageScenario, usageScenarioSnakeCase)
            .firstNotNullOfOrNull { it?.normalized }
            ?: embeddedContentConfig?.let { config ->
                HomeUsageScenarioDto(
                    title = config.firstString("usageScenarioTitle", "usage_scenario_title"),
                    content = config.firstString("usageScenarioContent", "usage_scenario_content")
                ).normalized
            }

    val configuredCustomerReviews: List<HomeCustomerReviewDto>
        get() {
            // A non-null reviews list wins even if it is empty, which hides customerReviews
            // entirely.
            val configuredReviews = reviews ?: customerReviews
            // Reviews with blank content are dropped. Sorting by stableId after the sort order
            // makes ties come out in the same order every time.
            return configuredReviews
                .orEmpty()
                .filter { it.displayContent.isNotBlank() }
                .sortedWith(
                    compareBy<HomeCustomerReviewDto> { it.displaySortOrder }
                        .thenBy { it.stableId }
                )
        }

    /**
     * The default reviews appear only when no configured review survives the blank-content filter.
     */
    val displayCustomerReviews: List<HomeCustomerReviewDto>
        get() = configuredCustomerReviews.ifEmpty { HomeCustomerReviewDto.defaultReviews }

    /**
     * A non-null modules list wins even when it is empty or everything in it is hidden; in that
     * case the result is an empty list, not the defaults. The same holds for embedded modules that
     * are non-empty but all hidden.
     */
    val displayModules: List<HomeContentModuleDto>
        get() = (modules ?: contentModules)
            ?.filter { it.isVisible }
            ?.sortedWith(compareBy<HomeContentModuleDto> { it.displaySortOrder }.thenBy { it.stableId })
            ?: embeddedContentModules
                .takeIf { it.isNotEmpty() }
                ?.filter { it.isVisible }
                ?.sortedWith(compareBy<HomeContentModuleDto> { it.displaySortOrder }.thenBy { it.stableId })
            ?: defaultContentModules

    /**
     * Returns the first of the three text fields that parses as a JSON object, even if a later
     * field also parses.
     */
    private val embeddedContentConfig: JsonObject?
        get() = listOf(illustrate, description, describe)
            .firstNotNullOfOrNull { it.jsonObjectOrNull() }

    private val embeddedContentModules: List<HomeContentModuleDto>
        get() {
            // A missing config, a missing "modules" key or a non-array value each yield an empty
            // list, which lets displayModules fall back to the defaults.
            val config = embeddedContentConfig ?: return emptyList()
            val moduleArray = config.get("modules") ?: return emptyList()
            if (!moduleArray.isJsonArray) return emptyList()
            // Array elements that are not objects are skipped by mapNotNull instead of failing the
            // whole list.
            return moduleArray.asJsonArray.mapNotNull { element ->
                element.asJsonObjectOrNull()?.let { item ->
                    HomeContentModuleDto(
                        id = item.get("id")?.displayString(),
                        type = item.get("type")?.displayString(),
                        title = item.get("title")?.displayString(),
                        enabled = item.get("enabled")?.booleanOrNull(),
                        sortOrder = item.get("sortOrder")?.intOrNull(),
                        content = item.get("content")?.asJsonObjectOrNull()
                    )
                }
            }
        }

    private val defaultContentModules: List<HomeContentModuleDto>
        get() = buildList {
            // The sort order grows by 10 for each module added: with a usage scenario the orders
            // run 0, 10, 20, 30, 40, and without one comparison starts at 0 and reviews ends at
            // 30.
            var sortOrder = 0
            if (displayUsageScenario != null) {
                add(
                    HomeContentModuleDto(
                        id = "usage_scenario",
                        type = "usage_scenario",
                        title = "适用场景",
                        sortOrder = sortOrder
                    )
                )
                sortOrder += 10
            }
            add(
                HomeContentModuleDto(
                    id = "comparison",
                    type = "comparison",
                    title = "为什么选择我们？",
                    sortOrder = sortOrder
                )
            )
            sortOrder += 10
            add(
                HomeContentModuleDto(
                    id = "service_flow",
                    type = "service_flow",
                    title = "服务流程",
                    sortOrder = sortOrder
                )
            )
            sortOrder += 10
            add(
                HomeContentModuleDto(
                    id = "service_description",
                    type = "service_description",
                    title = "服务说明",
                    sortOrder = sortOrder
                )
            )
            sortOrder += 10
            add(
                HomeContentModuleDto(
                    id = "reviews",
                    type = "reviews",
                    title = "客户评价",
                    sortOrder = sortOrder
                )
            )
        }
}
