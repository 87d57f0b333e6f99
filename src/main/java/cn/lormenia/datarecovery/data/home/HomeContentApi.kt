/*
 * Declares the Retrofit endpoints for home and member content. Each is a suspend GET whose payload
 * arrives wrapped in ApiEnvelope, so callers must unwrap it before use. Project lists and home
 * content take the platform as a query parameter, while the page-content calls take none.
 */
package cn.lormenia.datarecovery.data.home

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import retrofit2.http.GET
import retrofit2.http.Query

interface HomeContentApi {
    /**
     * kind, platform and limit are sent as query parameters on the request URL.
     */
    @GET("content/projects")
    suspend fun getContentProjects(
        @Query("kind") kind: String,
        @Query("platform") platform: String,
        @Query("limit") limit: Int
    ): ApiEnvelope<List<HomeContentProjectDto>>

    @GET("content/home")
    suspend fun getHomeContent(
        @Query("platform") platform: String
    ): ApiEnvelope<HomeContentResponseDto>

    @GET("page-content/home")
    suspend fun getHomePageContent(): ApiEnvelope<HomePageContentDto>

    @GET("page-content/member")
    suspend fun getMemberPageContent(): ApiEnvelope<HomePageContentDto>
}
