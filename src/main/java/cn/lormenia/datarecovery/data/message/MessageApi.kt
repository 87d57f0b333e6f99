/*
 * Declares the Retrofit endpoints for fetching a page of message receipts and marking one receipt
 * read; both send the caller's Authorization header and wrap the reply in ApiEnvelope.
 */
package cn.lormenia.datarecovery.data.message

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageApi {

    /**
     * Without arguments this requests page 1 with pageSize 50.
     */
    @GET("messages")
    suspend fun getMessages(
        @Header("Authorization") authorization: String,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50
    ): Response<ApiEnvelope<PaginatedMessageDataDto>>

    @PATCH("messages/{receiptId}/read")
    suspend fun markRead(
        @Header("Authorization") authorization: String,
        @Path("receiptId") receiptId: String
    ): Response<ApiEnvelope<JsonElement>>
}
