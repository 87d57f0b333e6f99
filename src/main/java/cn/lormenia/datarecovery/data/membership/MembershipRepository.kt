/*
 * Loads membership plans through MembershipApi and returns any thrown failure as a failed Result.
 * requireEnvelope checks the HTTP status, then that a body is present, then the envelope's success
 * flag. On any failed check it throws ApiRequestException with the server's message or a default
 * one. readErrorMessage extracts that message from the error body.
 */
package cn.lormenia.datarecovery.data.membership

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import com.google.gson.Gson
import retrofit2.Response

class MembershipRepository(
    private val api: MembershipApi = ApiClient.retrofit.create(MembershipApi::class.java)
) {
    private val gson = Gson()

    suspend fun loadPlans(): Result<List<MembershipPlanDto>> {
        return runCatching {
            // A null data list becomes empty, and plans with a null or blank planType are dropped.
            requireEnvelope(api.getPlans(), "会员套餐加载失败")
                .data
                .orEmpty()
                .filter { !it.planType.isNullOrBlank() }
        }
    }

    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T>>, defaultMessage: String): ApiEnvelope<T> {
        if (!response.isSuccessful) {
            // With no readable error body, the message is the default followed by the status code,
            // for example 会员套餐加载失败(500).
            throw ApiRequestException(response.code(), readErrorMessage(response) ?: "$defaultMessage(${response.code()})")
        }
        val body = response.body() ?: throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        // Only an explicit false fails the check, so a null success flag passes.
        if (body.success == false) {
            throw ApiRequestException(response.code(), body.message ?: body.error ?: defaultMessage)
        }
        return body
    }

    private fun readErrorMessage(response: Response<*>): String? {
        val raw = response.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: return null
        // If the body is not valid JSON or has no non-blank message or error, the first 120
        // characters of the raw text are used.
        val envelope = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
        return envelope?.message?.takeIf { it.isNotBlank() }
            ?: envelope?.error?.takeIf { it.isNotBlank() }
            ?: raw.take(120)
    }
}
