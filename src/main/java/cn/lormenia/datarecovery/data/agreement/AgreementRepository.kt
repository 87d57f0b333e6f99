/*
 * Loads agreement text through AgreementApi and keeps results in a map shared across the process.
 * loadAgreement normalizes the type and answers from that map unless forceRefresh is set.
 * Otherwise requireEnvelope unwraps the response, throwing ApiRequestException on HTTP errors,
 * empty bodies or success false. Blank fields are filled in, and any failure comes back as a
 * failed Result.
 */
package cn.lormenia.datarecovery.data.agreement

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import com.google.gson.Gson
import retrofit2.Response

class AgreementRepository(
    private val api: AgreementApi = ApiClient.retrofit.create(AgreementApi::class.java),
) {
    private val gson = Gson()

    /** 读取协议，forceRefresh = true 绕过进程级缓存。 */
    suspend fun loadAgreement(type: String, forceRefresh: Boolean = false): Result<AgreementContent> {
        // Trimming first lets " about" and "about" share one cache entry; a blank type becomes
        // user_agreement.
        val key = normalizeType(type)
        // Only successes are stored, so after a failure the next call requests again.
        if (!forceRefresh) memoryCache[key]?.let { return Result.success(it) }
        return runCatching {
            // A successful envelope with null data still fails with the empty-content message.
            val content = requireEnvelope(api.getAgreement(key), "协议内容请求失败").data ?: error("协议内容为空")
            // A null or blank title falls back by key, e.g. about gives 关于我们; null content becomes
            // an empty string.
            val normalized = AgreementContent(
                type = content.type?.ifBlank { key } ?: key,
                title = content.title?.ifBlank { fallbackTitle(key) } ?: fallbackTitle(key),
                content = content.content.orEmpty(),
                version = content.version,
                updatedAt = content.updatedAt,
            )
            memoryCache[key] = normalized
            normalized
        }
    }

    /** 从进程级缓存读取协议，不发起网络请求。 */
    fun cachedAgreement(type: String): AgreementContent? = memoryCache[normalizeType(type)]

    private fun normalizeType(type: String): String = type.trim().ifBlank { "user_agreement" }

    private fun fallbackTitle(type: String): String = when (type) {
        "user_agreement" -> "用户协议"
        "privacy_policy" -> "隐私协议"
        "data_recovery" -> "数据恢复协议"
        "about" -> "关于我们"
        else -> "协议"
    }

    /** HTTP 200 时 body 仍可能为 `success: false`，此时同样按 `message` / `error` 抛错。 */
    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T>>, defaultMessage: String): ApiEnvelope<T> {
        if (!response.isSuccessful) {
            val detail = readErrorMessage(response)
            // Server text wins; otherwise the status is appended, e.g. 协议内容请求失败(500).
            throw ApiRequestException(response.code(), detail ?: "$defaultMessage(${response.code()})")
        }
        val body = response.body() ?: throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        if (body.success == false) {
            throw ApiRequestException(
                response.code(),
                body.message ?: body.error ?: defaultMessage,
            )
        }
        return body
    }

    /** 请求失败时解析 errorBody 中的 `message` / `error`，否则取原文前 120 个字符。 */
    private fun readErrorMessage(response: Response<*>): String? {
        val raw = response.errorBody()?.string()
        if (raw.isNullOrBlank()) return null
        // Unparsable error bodies yield null here, so the raw text is used instead.
        val parsed = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
        return parsed?.message?.takeIf(String::isNotBlank)
            ?: parsed?.error?.takeIf(String::isNotBlank)
            ?: raw.take(120)
    }

    /**
     * The map lives in the companion, so all repository instances read and write the same entries.
     */
    private companion object {
        /** 进程级协议缓存，以规范化后的类型为键。 */
        private val memoryCache = mutableMapOf<String, AgreementContent>()
    }
}
