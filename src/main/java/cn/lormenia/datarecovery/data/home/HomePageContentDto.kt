/*
 * Describes one content page as a key, title, description and optional module list, and gives its
 * modules back in display order. visibleModules drops modules whose isVisible is false and orders
 * the rest by displaySortOrder, then stableId. visibleModule searches only that ordered list, so
 * hidden modules are never returned. Per-module normalisation comes from HomePageModuleDto. The
 * companion holds four preset pages keyed home, help, service and member.
 */
package cn.lormenia.datarecovery.data.home

data class HomePageContentDto(
    val key: String? = null,
    val title: String? = null,
    val description: String? = null,
    val modules: List<HomePageModuleDto>? = null
) {
    /**
     * Recomputed on every read, with no caching, so each access filters and sorts again. A null
     * module list yields an empty list. A module with no sortOrder counts as 0, so it comes before
     * the presets' 10, 20 and so on. Equal orders fall back to string order of stableId: two
     * modules at order 10 with ids "b" and "a" come out as "a", "b".
     */
    val visibleModules: List<HomePageModuleDto>
        get() = modules
            ?.filter { it.isVisible }
            ?.sortedWith(compareBy({ it.displaySortOrder }, { it.stableId }))
            ?: emptyList()

    /**
     * Matches id against stableId, so a module without an id can only be found by its fallback id
     * built from type, order and title. A non-null type is compared with displayType, which is
     * lowercase with hyphens turned into underscores, so pass "info_card" rather than "Info-Card".
     * When ids repeat, the module earliest in visibleModules wins, which is the one with the
     * lowest sort order.
     */
    fun visibleModule(
        id: String,
        type: String? = null
    ): HomePageModuleDto? {
        return visibleModules.firstOrNull { module ->
            module.stableId == id &&
                (type == null || module.displayType == type)
        }
    }

    companion object {
        /**
         * Default home page: a hero, a section title and two info cards, ordered 10 to 40. The
         * gaps leave room for modules placed in between.
         */
        val defaultHome = HomePageContentDto(
            key = "home",
            title = "首页",
            description = "首页默认内容",
            modules = listOf(
                HomePageModuleDto(
                    id = "hero",
                    type = "hero",
                    title = "极风数据恢复",
                    subtitle = "工程师一对一处理，订单进度全程可查",
                    enabled = true,
                    sortOrder = 10
                ),
                HomePageModuleDto(
                    id = "self_service_title",
                    type = "section_title",
                    title = "其他恢复",
                    enabled = true,
                    sortOrder = 20
                ),
                HomePageModuleDto(
                    id = "engineer_card",
                    type = "info_card",
                    title = "工程师一对一 高效恢复",
                    subtitle = "隐私保护 避免数据泄露",
                    icon = "person.wave.2.fill",
                    enabled = true,
                    sortOrder = 30
                ),
                HomePageModuleDto(
                    id = "service_card",
                    type = "info_card",
                    title = "7*16小时在线 5分钟之内响应",
                    subtitle = "正规企业 资质齐全",
                    icon = "shield.checkered",
                    enabled = true,
                    sortOrder = 40
                )
            )
        )

        /**
         * Default help page: one info card between two section titles, ordered 10, 20 and 30.
         */
        val defaultHelp = HomePageContentDto(
            key = "help",
            title = "帮助页",
            description = "帮助页默认内容",
            modules = listOf(
                HomePageModuleDto(
                    id = "navigation_title",
                    type = "section_title",
                    title = "帮助中心",
                    enabled = true,
                    sortOrder = 10
                ),
                HomePageModuleDto(
                    id = "knowledge_entry",
                    type = "info_card",
                    title = "资料库",
                    subtitle = "点击问题或输入关键词，自动匹配资料库回复",
                    icon = "questionmark.bubble.fill",
                    enabled = true,
                    sortOrder = 20
                ),
                HomePageModuleDto(
                    id = "guess_title",
                    type = "section_title",
                    title = "猜你想问",
                    enabled = true,
                    sortOrder = 30
                )
            )
        )

        /**
         * Default service page. The customer_service_button module is ordered 15, so it sits
         * between the navigation title and the hero. Each line of the recovery_instructions body
         * holds two parts joined by a pipe, and trimIndent strips the shared leading indent. The
         * details and qualifications bodies are lists separated by newlines.
         */
        val defaultService = HomePageContentDto(
            key = "service",
            title = "服务说明页",
            description = "控制 App 中间客服入口的服务说明页面。",
            modules = listOf(
                HomePageModuleDto(
                    id = "navigation_title",
                    type = "section_title",
                    title = "服务说明",
                    enabled = true,
                    sortOrder = 10
                ),
                HomePageModuleDto(
                    id = "customer_service_button",
                    type = "section_title",
                    title = "我的客服",
                    enabled = true,
                    sortOrder = 15
                ),
                HomePageModuleDto(
                    id = "hero",
                    type = "hero",
                    title = "专业级数据恢复引擎",
                    subtitle = "",
                    imageUrl = "",
                    enabled = true,
                    sortOrder = 20
                ),
                HomePageModuleDto(
                    id = "recovery_instructions",
                    type = "info_card",
                    title = "恢复说明",
                    subtitle = "RECOVERY INSTRUCTIONS",
                    body = """
                        恢复成功率依赖数据物理存在|数据物理存在，成功率较高。
                        立即停用防覆盖，速求专业恢复|丢失后请减少使用，尽快寻求专业恢复，避免数据覆盖。
                        仅限本人合法设备|请确保设备为本人合法所有，非法用途禁用。
                        部分恢复需Windows电脑|部分恢复操作需在Windows电脑配合下完成。
                        工程师接入后服务不退|订单接入工程师咨询即启动服务，恕不退费。
                    """.trimIndent(),
                    enabled = true,
                    sortOrder = 30
                ),
                HomePageModuleDto(
                    id = "details",
                    type = "info_card",
                    title = "详情介绍",
                    subtitle = "DETAILS",
                    body = "提交订单\n派单成功\n开始检测\n开始恢复\n服务完成",
                    enabled = true,
                    sortOrder = 40
                ),
                HomePageModuleDto(
                    id = "company_qualifications",
                    type = "info_card",
                    title = "公司资质",
                    subtitle = "COMPANY QUALIFICATIONS",
                    body = "正规数据恢复公司\n客服在线时间周一到周日早9:00-晚24:00",
                    enabled = true,
                    sortOrder = 50
                )
            )
        )

        /**
         * Default member page with a single image module. Its subtitle carries a recommended image
         * size rather than a caption.
         */
        val defaultMember = HomePageContentDto(
            key = "member",
            title = "购买详情页",
            description = "购买详情页默认内容",
            modules = listOf(
                HomePageModuleDto(
                    id = "default_comparison_image",
                    type = "image",
                    title = "默认为什么选择我们图片",
                    subtitle = "建议尺寸 765 x 982 px",
                    imageUrl = "https://images.example/uploads/1779086197234_72c25517c4af.png",
                    enabled = true,
                    sortOrder = 10
                )
            )
        )
    }
}
