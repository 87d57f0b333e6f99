/*
 * Submits feedback and turns HTTP errors, empty bodies and success-false envelopes into
 * ApiRequestException, which runCatching wraps into a failed Result. requireEnvelope checks
 * status, then body presence, then the success flag, in that order. readErrorMessage runs only for
 * non-2xx responses, whose payload arrives in errorBody.
 */
package cn.lormenia.datarecovery.data.feedback

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import com.google.gson.Gson
import retrofit2.Response

class FeedbackRepository(
    private val api: FeedbackApi = ApiClient.retrofit.create(FeedbackApi::class.java)
) {
    private val gson = Gson()

    suspend fun submitFeedback(authorization: String, request: FeedbackRequest): Result<FeedbackResponseDto> = runCatching {
        val envelope = requireEnvelope(api.submitFeedback(authorization, request), "反馈提交失败")
        // A successful envelope without data yields an empty FeedbackResponseDto rather than a
        // failure.
        envelope.data ?: FeedbackResponseDto()
    }

    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T?>>, defaultMessage: String): ApiEnvelope<T?> {
        if (!response.isSuccessful) {
            // For example, a 500 with a blank error body produces the default message followed by
            // (500).
            throw ApiRequestException(response.code(), readErrorMessage(response) ?: "$defaultMessage(${response.code()})")
        }
        val envelope = response.body() ?: throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        if (envelope.success == false) {
            // Unlike the HTTP-error path, message is preferred over error here, and a null success
            // flag passes.
            throw ApiRequestException(response.code(), envelope.message ?: envelope.error ?: defaultMessage)
        }
        return envelope
    }

    // Prefers the envelope's message, then its error, then the first 120 characters of the raw body.
    private fun readErrorMessage(response: Response<*>): String? {
        val raw = response.errorBody()?.string().orEmpty()
        if (raw.isBlank()) return null
        // Malformed JSON becomes null instead of throwing, so the raw text is used as the message.
        val envelope = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
        return envelope?.message?.takeIf { it.isNotBlank() } ?: envelope?.error?.takeIf { it.isNotBlank() } ?: raw.take(120)
    }
}
