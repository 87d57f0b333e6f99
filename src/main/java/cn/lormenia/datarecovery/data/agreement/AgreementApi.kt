/*
 * Declares the Retrofit suspend call that fetches one agreement by type as a raw HTTP response
 * around an ApiEnvelope.
 */
package cn.lormenia.datarecovery.data.agreement

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/** `GET agreement/{type}`：按类型拉取协议内容。 */
interface AgreementApi {
    @GET("agreement/{type}")
    suspend fun getAgreement(
        @Path("type") type: String,
    ): Response<ApiEnvelope<AgreementDto>>
}
