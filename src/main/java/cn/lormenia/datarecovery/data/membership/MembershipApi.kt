/*
 * Retrofit interface with one suspend GET call that fetches membership plans wrapped in an
 * ApiEnvelope.
 */
package cn.lormenia.datarecovery.data.membership

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import retrofit2.Response
import retrofit2.http.GET

interface MembershipApi {
    @GET("membership/plans")
    suspend fun getPlans(): Response<ApiEnvelope<List<MembershipPlanDto>>>
}
