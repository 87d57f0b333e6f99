/*
 * Retrofit endpoint fetching the system configuration, wrapped in an ApiEnvelope response.
 */
package cn.lormenia.datarecovery.data.config

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import retrofit2.http.GET

interface SystemConfigApi {
    @GET("config/system")
    suspend fun getSystemConfig(): ApiEnvelope<SystemConfigDto>
}
