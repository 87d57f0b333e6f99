/*
 * Retrofit interface for two endpoints that each take an Authorization header: posting an
 * after-sale complaint and listing service records. Each result is an ApiEnvelope inside a raw
 * Response, so callers can check the HTTP status themselves.
 */
package cn.lormenia.datarecovery.data.complaint

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** 对应后端 POST /complaints，以及通过 GET /services 读取售后记录。 */
interface ComplaintApi {
    @POST("complaints")
    suspend fun createComplaint(
        @Header("Authorization") authorization: String,
        @Body request: ComplaintRequest
    ): Response<ApiEnvelope<ServiceRequestItemDto>>

    /**
     * When a caller omits pageSize, Retrofit sends 50.
     */
    @GET("services")
    suspend fun listServices(
        @Header("Authorization") authorization: String,
        @Query("pageSize") pageSize: Int = 50
    ): Response<ApiEnvelope<List<ServiceRequestItemDto>>>
}
