/*
 * Calls MessageApi and turns each HTTP reply into a Result: requireEnvelope checks the status, the
 * body and the envelope's success flag, throwing ApiRequestException with the best message it can
 * find, and runCatching in the public methods turns that exception into a failure.
 */
package cn.lormenia.datarecovery.data.message

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import com.google.gson.Gson
import retrofit2.Response

class MessageRepository(
    private val api: MessageApi = ApiClient.retrofit.create(MessageApi::class.java)
) {
    private val gson = Gson()

    suspend fun loadMessages(authorization: String): Result<List<UserMessageReceiptDto>> {
        return runCatching {
            val response = api.getMessages(authorization = authorization)
            // A missing data block or item list gives an empty list; only the first page is ever
            // requested.
            requireEnvelope(response, "消息列表请求失败").data?.items.orEmpty()
        }
    }

    suspend fun markRead(authorization: String, receiptId: String): Result<Unit> {
        return runCatching {
            val response = api.markRead(authorization = authorization, receiptId = receiptId)
            requireEnvelope(response, "消息已读更新失败")
        }.map { }
    }

    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T>>, defaultMessage: String): ApiEnvelope<T> {
        if (!response.isSuccessful) {
            throw ApiRequestException(
                response.code(),
                readErrorMessage(response) ?: "$defaultMessage(${response.code()})"
            )
        }
        val envelope = response.body()
            ?: throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        // Only an explicit false fails; a null success flag is accepted.
        if (envelope.success == false) {
            throw ApiRequestException(response.code(), envelope.message ?: envelope.error ?: defaultMessage)
        }
        return envelope
    }

    private fun readErrorMessage(response: Response<*>): String? {
        val body = response.errorBody() ?: return null
        val raw = body.string().takeIf { it.isNotBlank() } ?: return null
        val parsed = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
        // Prefers the envelope's message, then its error, then the first 120 characters of the raw
        // body.
        return parsed?.message?.takeIf { it.isNotBlank() }
            ?: parsed?.error?.takeIf { it.isNotBlank() }
            ?: raw.take(120)
    }
}
