/*
 * Uploads image bytes as a multipart "file" part and turns every failure into a failed Result.
 * uploadImage builds the part and calls UploadApi. requireEnvelope then rejects a non-2xx status,
 * a missing body, or an envelope marked unsuccessful. readErrorMessage picks a readable message
 * from the error body.
 */
package cn.lormenia.datarecovery.data.upload

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

class UploadRepository(
    private val api: UploadApi = ApiClient.retrofit.create(UploadApi::class.java)
) {
    private val gson = Gson()

    suspend fun uploadImage(
        authorization: String,
        bytes: ByteArray,
        fileName: String,
        mimeType: String
    ): Result<UploadImageResponseDto> {
        // runCatching captures ApiRequestException, the null-data error and network exceptions
        // alike.
        return runCatching {
            // An unparseable mimeType gives a null media type, so the part carries no
            // Content-Type.
            val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", fileName, requestBody)
            requireEnvelope(api.uploadImage(authorization, part), "图片上传失败").data
                ?: error("图片上传响应为空")
        }
    }

    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T>>, defaultMessage: String): ApiEnvelope<T> {
        if (!response.isSuccessful) {
            throw ApiRequestException(response.code(), readErrorMessage(response) ?: "$defaultMessage(${response.code()})")
        }
        val body = response.body() ?: throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        // Only an explicit false fails; a null success flag passes.
        if (body.success == false) {
            throw ApiRequestException(response.code(), body.message ?: body.error ?: defaultMessage)
        }
        return body
    }

    private fun readErrorMessage(response: Response<*>): String? {
        val raw = response.errorBody()?.string().orEmpty()
        if (raw.isBlank()) return null
        val envelope = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
        // Falls back from a non-blank message to error, then to the first 120 raw characters, for
        // example of an HTML error page.
        return envelope?.message?.takeIf { it.isNotBlank() }
            ?: envelope?.error?.takeIf { it.isNotBlank() }
            ?: raw.take(120)
    }
}
