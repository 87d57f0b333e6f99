/*
 * Loads home and member screen content from the API and keeps home content in an optional local
 * cache. loadHomeContent runs the project request and the page-content request in parallel. If the
 * project request fails, the whole Result fails. If the page-content request fails, the default
 * page content is used instead. Every load treats an explicit success == false as a failure
 * carrying the server's error, then its message, then a fixed text.
 */
package cn.lormenia.datarecovery.data.home

import android.content.Context
import cn.lormenia.datarecovery.core.config.AppConfig
import cn.lormenia.datarecovery.core.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class HomeRepository(
    private val api: HomeContentApi = ApiClient.retrofit.create(HomeContentApi::class.java),
    context: Context? = null,
) {
    /**
     * Null when no Context is passed, which makes cachedHomeContent return null and
     * cacheHomeContent do nothing.
     */
    private val cache = context?.applicationContext?.let(::HomeContentCache)

    fun cachedHomeContent(): HomeContent? = cache?.read()

    fun cacheHomeContent(content: HomeContent) {
        cache?.write(content)
    }

    suspend fun loadHomeContent(): Result<HomeContent> = runCatching {
        coroutineScope {
            // If this request throws, coroutineScope cancels the sibling page request and
            // runCatching returns the failure.
            val contentRequest = async {
                api.getHomeContent(platform = AppConfig.HOME_PLATFORM)
            }
            // Page content is optional: any failure falls back to the default home page content.
            val pageContentRequest = async {
                runCatching {
                    val envelope = api.getHomePageContent()
                    // Only an explicit false fails; a null success flag passes as success.
                    if (envelope.success == false) {
                        error(envelope.error ?: envelope.message ?: "首页页面内容请求失败")
                    }
                    envelope.data ?: HomePageContentDto.defaultHome
                }.getOrElse { HomePageContentDto.defaultHome }
            }

            val envelope = contentRequest.await()
            if (envelope.success == false) {
                error(envelope.error ?: envelope.message ?: "首页内容请求失败")
            }
            // Missing data becomes a default-constructed response instead of a failure.
            val projects = envelope.data ?: HomeContentResponseDto()
            HomeContent(
                restoreProjects = projects.restoreProjects.sortedBySlot(),
                selfServiceProjects = projects.selfServiceProjects.sortedBySlot(),
                pageContent = pageContentRequest.await(),
            )
        }
    }

    suspend fun loadMembershipContentProjects(): Result<List<HomeContentProjectDto>> = runCatching {
        val envelope = api.getContentProjects(
            kind = "membership",
            platform = AppConfig.HOME_PLATFORM,
            limit = 20,
        )
        if (envelope.success == false) {
            error(envelope.error ?: envelope.message ?: "会员内容请求失败")
        }
        envelope.data.sortedBySlot()
    }

    suspend fun loadMemberPageContent(): Result<HomePageContentDto> = runCatching {
        val envelope = api.getMemberPageContent()
        if (envelope.success == false) {
            error(envelope.error ?: envelope.message ?: "会员页面内容请求失败")
        }
        // Missing data falls back to the default member page content rather than failing.
        envelope.data ?: HomePageContentDto.defaultMember
    }
}
