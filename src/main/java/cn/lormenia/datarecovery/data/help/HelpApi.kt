/*
 * Declares Retrofit suspend GET calls for help data, and each call returns its payload wrapped in
 * ApiEnvelope.
 */
package cn.lormenia.datarecovery.data.help

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.data.home.HomePageContentDto
import retrofit2.http.GET

interface HelpApi {
    @GET("help")
    suspend fun getHelpCenter(): ApiEnvelope<HelpCenterResponseDto>

    /**
     * Help page content reuses the home page DTO.
     */
    @GET("page-content/help")
    suspend fun getHelpPageContent(): ApiEnvelope<HomePageContentDto>
}
