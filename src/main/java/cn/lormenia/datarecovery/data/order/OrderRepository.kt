/*
 * Wraps the order endpoints of OrderApi so that every public method returns a Result instead of
 * throwing. Each method sends one call, passes the Retrofit response to requireEnvelope, and then
 * pulls the envelope's data out. HTTP errors, empty bodies, envelopes with success=false and any
 * other thrown exception all end up as a failed Result. For guest access, an optional
 * OrderAccessCredential supplies the guestId and orderAccessToken that go into each request. The
 * only state shared between calls is the Gson instance.
 */
package cn.lormenia.datarecovery.data.order

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.data.auth.AuthDeviceInfoDto
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Response

class OrderRepository(
  private val api: OrderApi = ApiClient.retrofit.create(OrderApi::class.java)
) {
  /**
   * Gson parses raw error bodies and re-reads the untyped JsonElement that phone binding returns.
   */
  private val gson = Gson()

  suspend fun createOrder(
    authorization: String?,
    request: CreateOrderRequest
  ): Result<OrderItemDto> {
    return runCatching {
      val response = api.createOrder(authorization = authorization, request = request)
      val body = requireEnvelope(response, defaultMessage = "订单创建失败")
      body.data ?: throw IllegalStateException("订单创建响应为空")
    }
  }

  suspend fun loadOrders(authorization: String?, guestId: String? = null): Result<List<OrderItemDto>> {
    return runCatching {
      val response = api.getOrders(authorization = authorization, guestId = guestId)
      val body = requireEnvelope(response, defaultMessage = "订单列表请求失败")
      // If data or its items are missing, the result is an empty list, not a failure.
      body.data?.items.orEmpty()
    }
  }

  suspend fun loadOrderDetail(
    authorization: String?,
    orderId: String,
    credential: OrderAccessCredential? = null
  ): Result<OrderItemDto> {
    return runCatching {
      val response = api.getOrderById(
        authorization = authorization,
        id = orderId,
        guestId = credential?.guestId,
        orderAccessToken = credential?.orderAccessToken
      )
      val body = requireEnvelope(response, defaultMessage = "订单详情请求失败")
      body.data ?: throw IllegalStateException("订单详情响应为空")
    }
  }

  suspend fun claimGuestOrders(
    authorization: String?,
    guestId: String,
    orderAccessTokens: List<String>? = null
  ): Result<ClaimGuestOrdersResponseDto> {
    return runCatching {
      val response = api.claimGuestOrders(
        authorization = authorization,
        request = ClaimGuestOrdersRequest(guestId = guestId, orderAccessTokens = orderAccessTokens)
      )
      val body = requireEnvelope(response, defaultMessage = "游客订单继承失败")
      // A successful claim with no data still succeeds and yields a default DTO.
      body.data ?: ClaimGuestOrdersResponseDto()
    }
  }

  suspend fun bindContactPhone(
    authorization: String?,
    orderId: String,
    phone: String,
    code: String,
    credential: OrderAccessCredential? = null,
    autoLogin: Boolean = false,
    deviceInfo: AuthDeviceInfoDto? = null
  ): Result<OrderContactPhoneBindingResponseDto> {
    return runCatching {
      val response = api.bindContactPhone(
        authorization = authorization,
        id = orderId,
        request = OrderContactPhoneRequest(
          phone = phone,
          code = code,
          guestId = credential?.guestId,
          orderAccessToken = credential?.orderAccessToken,
          autoLogin = true.takeIf { autoLogin },
          deviceInfo = deviceInfo
        )
      )
      val body = requireEnvelope(response, defaultMessage = "手机号绑定失败")
      val data: JsonElement = body.data ?: throw IllegalStateException("手机号绑定响应为空")
      // The response is either a wrapper with an "order" field or the bare order itself
      val hasWrappedOrder = (data as? JsonObject)?.has("order") == true
      // Any data that is not an object with an "order" key is parsed as a bare OrderItemDto. If
      // that parse throws, runCatching turns it into a failed Result.
      if (hasWrappedOrder) {
        gson.fromJson(data, OrderContactPhoneBindingResponseDto::class.java)
      } else {
        OrderContactPhoneBindingResponseDto(order = gson.fromJson(data, OrderItemDto::class.java))
      }
    }
  }

  suspend fun cancelOrder(
    authorization: String?,
    orderId: String,
    credential: OrderAccessCredential? = null
  ): Result<OrderItemDto> {
    return runCatching {
      val response = api.updateOrderStatus(
        authorization = authorization,
        id = orderId,
        request = UpdateOrderStatusRequest(
          status = "cancelled",
          guestId = credential?.guestId,
          orderAccessToken = credential?.orderAccessToken
        )
      )
      val body = requireEnvelope(response, defaultMessage = "取消订单失败")
      body.data ?: throw IllegalStateException("取消订单响应为空")
    }
  }

  suspend fun deleteOrder(
    authorization: String?,
    orderId: String,
    credential: OrderAccessCredential? = null
  ): Result<Unit> {
    return runCatching {
      val response = api.deleteOrder(
        authorization = authorization,
        id = orderId,
        request = OrderAccessBody(
          guestId = credential?.guestId,
          orderAccessToken = credential?.orderAccessToken
        )
      )
      // The returned envelope is ignored. Only its checks matter here, so a missing data field
      // still counts as success.
      requireEnvelope(response, defaultMessage = "删除订单失败")
      Unit
    }
  }

  /**
   * Checks run in a fixed order: HTTP status first, then body presence, then the envelope's
   * success flag. The first check that fails throws an ApiRequestException carrying the HTTP code.
   */
  private fun <T> requireEnvelope(
    response: Response<ApiEnvelope<T>>,
    defaultMessage: String
  ): ApiEnvelope<T> {
    if (!response.isSuccessful) {
      throw ApiRequestException(
        statusCode = response.code(),
        message = readErrorMessage(response) ?: "${defaultMessage}(${response.code()})"
      )
    }
    val body = response.body() ?: throw ApiRequestException(
      statusCode = response.code(),
      message = "$defaultMessage：响应为空"
    )
    // Only an explicit false fails this check, so a null success flag is treated as success.
    if (body.success == false) {
      throw ApiRequestException(
        statusCode = response.code(),
        message = body.message ?: body.error ?: defaultMessage
      )
    }
    return body
  }

  private fun readErrorMessage(response: Response<*>): String? {
    // errorBody().string() consumes the stream, so this method reads the body once and works only
    // on the captured text.
    val raw = response.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: return null
    val envelope = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
    // The message comes from the envelope's message, then its error, then the first 120 characters
    // of the raw body. The raw text is also used when the body is not valid envelope JSON.
    return envelope?.message?.takeIf { it.isNotBlank() }
      ?: envelope?.error?.takeIf { it.isNotBlank() }
      ?: raw.take(120)
  }
}
