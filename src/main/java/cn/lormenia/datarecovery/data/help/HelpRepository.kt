/*
 * Loads the help page content and then the help articles from HelpApi, and passes the page content
 * into the conversion. Only a failure of the article request reaches the caller.
 */
package cn.lormenia.datarecovery.data.help

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.data.home.HomePageContentDto

class HelpRepository(
    private val api: HelpApi = ApiClient.retrofit.create(HelpApi::class.java),
) {
    suspend fun loadHelpCenter(): Result<HelpCenterContent> {
        // Page content failures fall back to the default help content.
        val pageContent = runCatching {
            val response = api.getHelpPageContent()
            // A success value of null is treated as success. A false flag throws with the server's
            // error or message, and getOrDefault then replaces the whole result with the default
            // help content.
            if (response.success == false) error(response.error ?: response.message ?: "帮助页内容请求失败")
            response.data ?: HomePageContentDto.defaultHelp
        }.getOrDefault(HomePageContentDto.defaultHelp)

        return runCatching {
            val response = api.getHelpCenter()
            if (response.success == false) error(response.error ?: response.message ?: "帮助内容请求失败")
            // A response with no data body gives empty content instead of a failure.
            response.data.orEmpty().toHelpCenterContent(pageContent)
        }
    }

    private fun HelpCenterResponseDto?.orEmpty(): HelpCenterResponseDto {
        return this ?: HelpCenterResponseDto()
    }
}
