/*
 * Declares the authenticated feedback POST. It returns the raw Retrofit Response so callers can
 * check the HTTP status and read the error body themselves.
 */
package cn.lormenia.datarecovery.data.feedback

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface FeedbackApi {
    @POST("feedback")
    suspend fun submitFeedback(
        @Header("Authorization") authorization: String,
        @Body request: FeedbackRequest
    ): Response<ApiEnvelope<FeedbackResponseDto?>>
}
