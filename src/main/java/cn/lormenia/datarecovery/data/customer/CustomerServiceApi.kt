/*
 * Declares the Retrofit call for service-page content, which reuses the home page's content DTO
 * inside the shared envelope.
 */
package cn.lormenia.datarecovery.data.customer

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.data.home.HomePageContentDto
import retrofit2.http.GET

interface CustomerServiceApi {
    @GET("page-content/service")
    suspend fun getServicePageContent(): ApiEnvelope<HomePageContentDto?>
}
