/*
 * Wraps the authentication endpoints so that each call returns a Kotlin Result instead of
 * throwing. Every public method builds a request object, sends it through AuthApi and passes the
 * Retrofit response to requireEnvelope. That helper turns HTTP errors, empty bodies and envelopes
 * marked unsuccessful into ApiRequestException, which runCatching then captures as a failed
 * Result. The two login methods also read the device through AndroidDeviceInfo, require a
 * non-blank token, report the login to AdAttributionService and build an AuthSession from the
 * response.
 */
package cn.lormenia.datarecovery.data.auth

import android.content.Context
import cn.lormenia.datarecovery.core.attribution.AdAttributionService
import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo
import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.core.network.ApiEnvelope
import cn.lormenia.datarecovery.core.network.ApiRequestException
import cn.lormenia.datarecovery.core.session.AuthSession
import com.google.gson.Gson
import com.google.gson.JsonElement
import retrofit2.Response

/**
 * When no AuthApi is passed in, one is created from the shared ApiClient Retrofit instance.
 */
class AuthRepository(
    private val api: AuthApi = ApiClient.retrofit.create(AuthApi::class.java),
) {
    /**
     * Used only by readErrorMessage to parse error bodies.
     */
    private val gson = Gson()

    /**
     * Succeeds with null when the send worked but the response data carries no usable code field.
     */
    suspend fun sendSmsCode(phone: String): Result<String?> = runCatching {
        val envelope = requireEnvelope(
            api.sendSmsCode(SmsSendRequest(phone)),
            defaultMessage = "验证码发送失败",
        )
        extractDevCode(envelope.data)
    }

    suspend fun loginBySms(context: Context, phone: String, code: String): Result<AuthSession> = runCatching {
        val device = AndroidDeviceInfo.current(context)
        val dto = SmsLoginRequest(
            phone = phone,
            code = code,
            deviceInfo = AuthDeviceInfoDto(
                deviceId = device.deviceId,
                androidId = device.androidId,
                deviceModel = device.deviceModel,
                deviceBrand = device.deviceBrand,
                systemVersion = device.systemVersion,
                storageTotal = device.storageTotal,
                storageUsed = device.storageUsed,
                channelSource = device.channelSource,
            ),
        )
        val envelope = requireEnvelope(api.loginBySms(dto), defaultMessage = "登录失败")
        // A successful envelope is still rejected when it has no data or when its token is null or
        // blank.
        val body = envelope.data ?: throw IllegalStateException("登录响应为空")
        val token = body.token?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("登录成功但缺少 Token")
        // Runs inside runCatching before the session is returned, so an exception from attribution
        // makes the whole login Result fail.
        trackLoginAttribution(context, "phone", token, body)
        // The user id falls back to the nested user's id, and the phone falls back to the number
        // the user typed.
        AuthSession(
            token = token,
            userId = body.userId ?: body.user?.id,
            phone = body.user?.phone ?: phone,
        )
    }

    suspend fun getCurrentUser(authorization: String): Result<AuthUserDto> = runCatching {
        val envelope = requireEnvelope(api.getCurrentUser(authorization), defaultMessage = "用户信息请求失败")
        envelope.data ?: throw IllegalStateException("用户信息为空")
    }

    /**
     * The nickname is trimmed, and a blank avatar is sent as null, so "  " becomes null and "
     * a.png " becomes "a.png".
     */
    suspend fun updateProfile(
        authorization: String,
        nickname: String,
        avatar: String?,
    ): Result<AuthUserDto> = runCatching {
        val envelope = requireEnvelope(
            api.updateProfile(
                authorization = authorization,
                request = ProfileUpdateRequest(
                    nickname = nickname.trim(),
                    avatar = avatar?.trim()?.takeIf { it.isNotEmpty() },
                ),
            ),
            defaultMessage = "资料修改失败",
        )
        envelope.data ?: throw IllegalStateException("资料修改响应为空")
    }

    suspend fun bindWeChat(authorization: String, code: String): Result<AuthUserDto> = runCatching {
        val envelope = requireEnvelope(
            api.bindWeChat(authorization, WeChatBindRequest(code)),
            defaultMessage = "微信绑定失败",
        )
        envelope.data ?: throw IllegalStateException("微信绑定响应为空")
    }

    suspend fun changePhone(
        authorization: String,
        newPhone: String,
        code: String,
        oldPhone: String? = null,
    ): Result<AuthUserDto> = runCatching {
        val envelope = requireEnvelope(
            api.changePhone(
                authorization,
                ChangePhoneRequest(oldPhone = oldPhone, newPhone = newPhone, code = code),
            ),
            defaultMessage = "手机号绑定失败",
        )
        envelope.data ?: throw IllegalStateException("手机号绑定响应为空")
    }

    /**
     * Any data in the envelope is discarded; only the success checks in requireEnvelope decide the
     * Result.
     */
    suspend fun destroyAccount(authorization: String, code: String? = null): Result<Unit> = runCatching {
        requireEnvelope(
            api.destroyAccount(authorization, DestroyAccountRequest(true, code)),
            defaultMessage = "注销账号失败",
        )
        Unit
    }

    suspend fun loginByWeChat(context: Context, code: String): Result<AuthSession> = runCatching {
        val device = AndroidDeviceInfo.current(context)
        val dto = WeChatLoginRequest(
            code = code,
            deviceInfo = AuthDeviceInfoDto(
                deviceId = device.deviceId,
                androidId = device.androidId,
                deviceModel = device.deviceModel,
                deviceBrand = device.deviceBrand,
                systemVersion = device.systemVersion,
                storageTotal = device.storageTotal,
                storageUsed = device.storageUsed,
                channelSource = device.channelSource,
            ),
        )
        val envelope = requireEnvelope(api.loginByWeChat(dto), defaultMessage = "微信登录失败")
        val body = envelope.data ?: throw IllegalStateException("微信登录响应为空")
        val token = body.token?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("微信登录成功但缺少 Token")
        trackLoginAttribution(context, "wechat", token, body)
        // Unlike SMS login, there is no typed number to fall back on, so the phone stays null when
        // the response has no user phone.
        AuthSession(
            token = token,
            userId = body.userId ?: body.user?.id,
            phone = body.user?.phone,
        )
    }

    /**
     * Checks run in a fixed order: HTTP status, then a null body, then the success flag. Only an
     * explicit false fails, so a 200 response whose success is null is accepted. When no error
     * text is found, a 500 during login fails with "登录失败(500)".
     */
    private fun <T> requireEnvelope(response: Response<ApiEnvelope<T>>, defaultMessage: String): ApiEnvelope<T> {
        if (!response.isSuccessful) {
            val message = readErrorMessage(response)
                ?: "$defaultMessage(${response.code()})"
            throw ApiRequestException(response.code(), message)
        }
        val envelope = response.body()
            ?: throw ApiRequestException(response.code(), "$defaultMessage：响应为空")
        if (envelope.success == false) {
            throw ApiRequestException(
                statusCode = response.code(),
                message = envelope.message ?: envelope.error ?: defaultMessage,
            )
        }
        return envelope
    }

    private fun readErrorMessage(response: Response<*>): String? {
        // An OkHttp error body can be read only once, so it is read here into raw. If Gson cannot
        // parse it as an envelope, the first 120 characters of the raw text become the message.
        val raw = response.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: return null
        val envelope = runCatching { gson.fromJson(raw, ApiEnvelope::class.java) }.getOrNull()
        return envelope?.message?.takeIf { it.isNotBlank() }
            ?: envelope?.error?.takeIf { it.isNotBlank() }
            ?: raw.take(120)
    }

    private fun trackLoginAttribution(
        context: Context,
        method: String,
        token: String,
        body: SmsLoginResponseDto,
    ) {
        val backendUserId = body.userId ?: body.user?.id
        // An explicit isNewUser value wins. If it is absent, the user counts as new only when
        // loginCount is exactly 1, so a null loginCount gives false.
        val registerAsNewUser = body.isNewUser ?: (body.user?.loginCount == 1)
        // The service is configured on every login, before any of the tracking calls that follow.
        AdAttributionService.configure(context)
        AdAttributionService.trackLogin(method)
        AdAttributionService.trackRegisterIfFirstLogin(
            userId = backendUserId,
            method = method,
            loginCount = body.user?.loginCount,
            isNewUser = body.isNewUser,
        )
        // Unlike the other calls, this one adds the "Bearer " prefix to the raw token itself.
        AdAttributionService.reportClickidToBackend(
            accessToken = "Bearer $token",
            registerAsNewUser = registerAsNewUser,
            registrationMethod = method,
        )
    }

    /**
     * Returns null when the data is not a JSON object, has no "code" key, or holds JSON null or a
     * blank string. A numeric code such as 1234 comes back as "1234".
     */
    private fun extractDevCode(data: JsonElement?): String? {
        if (data == null || !data.isJsonObject) return null
        val codeElement = data.asJsonObject.get("code") ?: return null
        if (codeElement.isJsonNull) return null
        return codeElement.asString.takeIf { it.isNotBlank() }
    }
}
