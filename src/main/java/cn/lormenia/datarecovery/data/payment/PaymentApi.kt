/*
 * Declares Retrofit endpoints for listing payment methods, reading or syncing an order's payment
 * status, and creating each of the four payment kinds. Every result is an ApiEnvelope inside a
 * Retrofit Response, so the HTTP result and the envelope are separate layers. Order calls take the
 * id in the path and a nullable Authorization header, plus guestId and orderAccessToken, which go
 * in the query for status reads and in an OrderAccessRequest body for creation.
 */
package cn.lormenia.datarecovery.data.payment

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentApi {
    /**
     * A null kind leaves the query parameter out.
     */
    @GET("payment/methods")
    suspend fun getPaymentMethods(
        @Query("kind") kind: String? = null
    ): Response<ApiEnvelope<List<PaymentMethodDto>>>

    @GET("orders/{id}/pay/status")
    suspend fun getPaymentStatus(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Query("guestId") guestId: String? = null,
        @Query("orderAccessToken") orderAccessToken: String? = null
    ): Response<ApiEnvelope<PaymentStatusDto>>

    @POST("orders/{id}/pay/sync")
    suspend fun syncPaymentStatus(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: PaymentSyncRequest
    ): Response<ApiEnvelope<PaymentStatusDto>>

    /**
     * By default the body is an empty OrderAccessRequest, so both fields are sent as null.
     */
    @POST("orders/{id}/pay/wechat/app")
    suspend fun createWeChatAppPay(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: OrderAccessRequest = OrderAccessRequest()
    ): Response<ApiEnvelope<WeChatAppPayResponse>>

    @POST("orders/{id}/pay/wechat/native")
    suspend fun createWeChatNativePay(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: OrderAccessRequest = OrderAccessRequest()
    ): Response<ApiEnvelope<QRCodePayResponse>>

    @POST("orders/{id}/pay/alipay/app")
    suspend fun createAlipayAppPay(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: OrderAccessRequest = OrderAccessRequest()
    ): Response<ApiEnvelope<AlipayAppPayResponse>>

    @POST("orders/{id}/pay/alipay/precreate")
    suspend fun createAlipayQRCodePay(
        @Header("Authorization") authorization: String?,
        @Path("id") id: String,
        @Body request: OrderAccessRequest = OrderAccessRequest()
    ): Response<ApiEnvelope<QRCodePayResponse>>
}
