/*
 * Wraps the payment endpoints behind suspend functions that return Result. Any exception thrown
 * inside, such as a failed HTTP call, an empty body, an envelope marked unsuccessful or missing
 * data, becomes a failure value instead of escaping. Each call builds a request from an optional
 * order access credential and calls the api. It then passes the Retrofit response through
 * requireEnvelope and extracts and checks the data payload. The methods share no state apart from
 * the Gson instance, which only parses error bodies, so no call order is required.
 */
package cn.lormenia.datarecovery.data.payment

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.data.order.OrderAccessCredential
import com.google.gson.Gson
import retrofit2.Response

class PaymentRepository(
    private val api: PaymentApi = ApiClient.retrofit.create(PaymentApi::class.java)
) {
    /**
     * Used only by readErrorMessage to parse error bodies into an envelope.
     */
    private val gson = Gson()

    /**
     * Null data becomes an empty list before conversion, so a successful response without data
     * gives an empty action list rather than a failure.
     */
    suspend fun loadAvailableActions(kind: String? = null): Result<List<PaymentAction>> = runCatching {
        val response = api.getPaymentMethods(kind = kind)
        requireEnvelope(response, "支付方式加载失败")
            .data
            .orEmpty()
            .toAvailablePaymentActions()
    }

    suspend fun createAlipayAppOrder(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential? = null
    ): Result<String> = runCatching {
        val response = api.createAlipayAppPay(
            authorization = authorization,
            id = orderId,
            request = credential.toAccessRequest()
        )
        // A blank orderString is treated as missing, so "   " fails with the same message as null.
        requireEnvelope(response, "支付宝下单失败")
            .data
            ?.orderString
            ?.takeIf { it.isNotBlank() }
            ?: error("支付宝订单串为空")
    }

    suspend fun createQRCodeOrder(
        authorization: String?,
        orderId: String,
        action: PaymentAction,
        credential: OrderAccessCredential? = null
    ): Result<String> = runCatching {
        val request = credential.toAccessRequest()
        // Only AlipayQRCode and WeChatNative are routed; any other action fails inside runCatching
        // before a request is sent.
        val response = when (action) {
            PaymentAction.AlipayQRCode -> api.createAlipayQRCodePay(
                authorization = authorization,
                id = orderId,
                request = request
            )
            PaymentAction.WeChatNative -> api.createWeChatNativePay(
                authorization = authorization,
                id = orderId,
                request = request
            )
            else -> error("暂不支持该扫码支付方式")
        }
        requireEnvelope(response, "扫码支付下单失败")
            .data
            ?.requireQRCode()
            ?: error("支付二维码响应为空")
    }

    suspend fun createWeChatAppOrder(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential? = null
    ): Result<WeChatAppPayResponse> = runCatching {
        val response = api.createWeChatAppPay(
            authorization = authorization,
            id = orderId,
            request = credential.toAccessRequest()
        )
        // A null payload fails here; otherwise whatever validate() returns becomes the success
        // value.
        requireEnvelope(response, "微信下单失败")
            .data
            ?.validate()
            ?: error("微信支付参数为空")
    }

    suspend fun syncPaymentStatus(
        authorization: String?,
        orderId: String,
        paymentMethod: String,
        credential: OrderAccessCredential? = null
    ): Result<PaymentStatusDto> = runCatching {
        // The credential fields go into a sync request together with paymentMethod; a null
        // credential sends both as null.
        val response = api.syncPaymentStatus(
            authorization = authorization,
            id = orderId,
            request = PaymentSyncRequest(
                paymentMethod = paymentMethod,
                guestId = credential?.guestId,
                orderAccessToken = credential?.orderAccessToken
            )
        )
        requireEnvelope(response, "支付状态同步失败").data ?: error("支付状态响应为空")
    }

    suspend fun getPaymentStatus(
        authorization: String?,
        orderId: String,
        credential: OrderAccessCredential? = null
    ): Result<PaymentStatusDto> = runCatching {
        // Unlike sync, the credential fields are passed as separate arguments rather than inside a
        // request object.
        val response = api.getPaymentStatus(
            authorization = authorization,
            id = orderId,
            guestId = credential?.guestId,
            orderAccessToken = credential?.orderAccessToken
        )
        requireEnvelope(response, "支付状态查询失败").data ?: error("支付状态响应为空")
    }

    /**
     * Declared on a nullable receiver, so a null credential still yields a request with both
     * fields null.
     */
    private fun OrderAccessCredential?.toAccessRequest(): OrderAccessRequest =
        OrderAccessRequest(
            guestId = this?.guestId,
            orderAccessToken = this?.orderAccessToken
        )

    /**
     * Checks run in order: a non-2xx status, then a null body, then an explicit success=false. For
     * example, a 500 with a blank error body throws the message defaultMessage followed by
     * "(500)".
     */
    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T>>, defaultMessage: String): ApiEnvelope<T> {
        if (!response.isSuccessful) {
            throw ApiRequestException(
                response.code(),
                response.readErrorMessage() ?: "$defaultMessage(${response.code()})"
            )
        }
        val body = response.body()
        if (body == null) {
            throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        }
        // Only an explicit false fails, so an envelope with success null is accepted. The message
        // falls back from message to error to defaultMessage.
        if (body.success == false) {
            throw ApiRequestException(
                response.code(),
                body.message ?: body.error ?: defaultMessage
            )
        }
        return body
    }

    // Prefers the envelope's message or error from the error body, else the first 120 chars of the raw body.
    private fun Response<*>.readErrorMessage(): String? {
        // The error body is read once; a blank or absent body returns null so the caller formats
        // its default text.
        val raw = errorBody()?.string()?.takeIf { it.isNotBlank() } ?: return null
        // Parse failures are swallowed and fall back to the raw text, as does a parsed envelope
        // whose message and error are both blank.
        return runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }
            .getOrNull()
            ?.let { envelope ->
                (envelope.message?.takeIf { it.isNotBlank() }
                    ?: envelope.error?.takeIf { it.isNotBlank() })
            }
            ?: raw.take(120)
    }
}
