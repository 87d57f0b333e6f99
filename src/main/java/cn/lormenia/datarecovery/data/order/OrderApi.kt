/*
 * Declares the Retrofit endpoints for listing, reading, creating, updating, deleting and claiming
 * orders, and for binding a contact phone to an order. All seven calls are suspend functions that
 * take a nullable Authorization header. Each returns a Response wrapping an ApiEnvelope, so
 * callers check the HTTP status before reading the envelope.
 */
package cn.lormenia.datarecovery.data.order

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * These private aliases only shorten the return types below and cannot be seen outside this file.
 */
private typealias OrderEnvelope = ApiEnvelope<OrderItemDto>
private typealias PaginatedOrdersEnvelope = ApiEnvelope<PaginatedOrderDataDto>
private typealias ClaimGuestOrdersEnvelope = ApiEnvelope<ClaimGuestOrdersResponseDto>

/** 订单相关接口。 */
interface OrderApi {

    // By default this requests page 1 with 50 orders, and Retrofit leaves a null guestId out of
    // the query.
    @GET("orders")
    suspend fun getOrders(
        @Header("Authorization") authorization: String?,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
        @Query("guestId") guestId: String? = null
    ): Response<PaginatedOrdersEnvelope>

    @GET("orders/{id}")
    suspend fun getOrderById(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Query("guestId") guestId: String? = null,
        @Query("orderAccessToken") orderAccessToken: String? = null
    ): Response<OrderEnvelope>

    @POST("orders")
    suspend fun createOrder(
        @Header("Authorization") authorization: String?,
        @Body request: CreateOrderRequest
    ): Response<OrderEnvelope>

    @PATCH("orders/{id}/status")
    suspend fun updateOrderStatus(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: UpdateOrderStatusRequest
    ): Response<OrderEnvelope>

    @POST("orders/claim-guest")
    suspend fun claimGuestOrders(
        @Header("Authorization") authorization: String?,
        @Body request: ClaimGuestOrdersRequest
    ): Response<ClaimGuestOrdersEnvelope>

    // Retrofit's @DELETE cannot carry a body, so the generic @HTTP form with hasBody = true is
    // used to send OrderAccessBody.
    @HTTP(method = "DELETE", path = "orders/{id}", hasBody = true)
    suspend fun deleteOrder(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: OrderAccessBody
    ): Response<ApiEnvelope<Unit>>

    // The payload stays a raw JsonElement, so the caller decides how to decode it.
    @POST("orders/{id}/contact-phone")
    suspend fun bindContactPhone(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: OrderContactPhoneRequest
    ): Response<ApiEnvelope<JsonElement>>
}
