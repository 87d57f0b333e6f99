/*
 * Declares a Retrofit multipart POST to "upload" that sends one file part with an Authorization
 * header.
 */
package cn.lormenia.datarecovery.data.upload

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadApi {
    /**
     * Returning the raw Response lets the caller check the HTTP status and error body itself.
     */
    @Multipart
    @POST("upload")
    suspend fun uploadImage(
        @Header("Authorization") authorization: String,
        @Part file: MultipartBody.Part
    ): Response<ApiEnvelope<UploadImageResponseDto>>
}
