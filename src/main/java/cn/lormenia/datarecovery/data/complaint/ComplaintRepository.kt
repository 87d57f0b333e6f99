/*
 * Wraps ComplaintApi calls in Result values. Each public method sends one request and passes the
 * Response through requireEnvelope. That check turns HTTP errors, empty bodies and success=false
 * envelopes into ApiRequestException. The method then unwraps or filters the data, and runCatching
 * turns any throw into Result.failure.
 */
package cn.lormenia.datarecovery.data.complaint

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.data.order.ServiceRequestItemDto
import com.google.gson.Gson
import retrofit2.Response

class ComplaintRepository(
    private val api: ComplaintApi = ApiClient.retrofit.create(ComplaintApi::class.java)
) {
    private val gson = Gson()

    suspend fun createComplaint(authorization: String, request: ComplaintRequest): Result<ServiceRequestItemDto> {
        return runCatching {
            val response = api.createComplaint(authorization, request)
            val envelope = requireEnvelope(response, "售后申请提交失败")
            envelope.data ?: error("售后申请响应为空")
        }
    }

    /** 读取售后记录，只保留投诉和退款类型。 */
    suspend fun listAfterSaleServices(authorization: String): Result<List<ServiceRequestItemDto>> {
        return runCatching {
            val response = api.listServices(authorization, pageSize = 50)
            val envelope = requireEnvelope(response, "售后记录加载失败")
            // If data is null, the result is an empty list rather than a failure.
            envelope.data.orEmpty().filter { item ->
                item.type == "complaint" || item.type == "refund"
            }
        }
    }

    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T>>, defaultMessage: String): ApiEnvelope<T> {
        if (!response.isSuccessful) {
            throw ApiRequestException(response.code(), readErrorMessage(response) ?: "$defaultMessage(${response.code()})")
        }
        val body = response.body() ?: throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        // Only an explicit false fails here, so a null success flag lets the envelope through. The
        // thrown message is message if present, else error, else defaultMessage.
        if (body.success == false) {
            throw ApiRequestException(response.code(), body.message ?: body.error ?: defaultMessage)
        }
        return body
    }

    private fun readErrorMessage(response: Response<*>): String? {
        // An absent or blank error body returns null, so requireEnvelope uses defaultMessage with
        // the status code appended.
        val raw = response.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: return null
        // Malformed JSON yields null here. If message and error are both blank or missing, the
        // first 120 characters of the raw body are returned instead.
        val parsed = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
        return parsed?.message?.takeIf { it.isNotBlank() }
            ?: parsed?.error?.takeIf { it.isNotBlank() }
            ?: raw.take(120)
    }
}
