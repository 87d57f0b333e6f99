/*
 * Declares the account endpoints as suspending Retrofit calls: sending an SMS code, logging in by
 * SMS or WeChat, binding WeChat, editing the profile, changing the phone number, deleting the
 * account and reading the current user. Both login calls share one response type,
 * SmsLoginResponseDto. Every other call takes its Authorization header value from the caller on
 * each call. Each result comes as Response<ApiEnvelope<...>>, so callers check both the HTTP
 * status and the envelope.
 */
package cn.lormenia.datarecovery.data.auth

import cn.lormenia.datarecovery.core.network.ApiEnvelope
import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * Paths have no leading slash, so Retrofit resolves them relative to its base URL. Calls with no
 * typed payload return JsonElement, which leaves the envelope's data unparsed.
 */
interface AuthApi {

    /**
     * 查询当前登录用户。
     */
    @GET("auth/me")
    suspend fun getCurrentUser(
        @Header("Authorization") authorization: String
    ): Response<ApiEnvelope<AuthUserDto>>

    /**
     * 发送短信验证码。
     */
    @POST("auth/sms/send")
    suspend fun sendSmsCode(
        @Body request: SmsSendRequest
    ): Response<ApiEnvelope<JsonElement>>

    /**
     * 手机号+验证码登录。
     */
    @POST("auth/sms/login")
    suspend fun loginBySms(
        @Body request: SmsLoginRequest
    ): Response<ApiEnvelope<SmsLoginResponseDto>>

    /**
     * 微信登录。
     */
    @POST("auth/wechat")
    suspend fun loginByWeChat(
        @Body request: WeChatLoginRequest
    ): Response<ApiEnvelope<SmsLoginResponseDto>>

    /**
     * 绑定微信到当前已登录账户。
     */
    @POST("auth/bind-wechat")
    suspend fun bindWeChat(
        @Header("Authorization") authorization: String,
        @Body request: WeChatBindRequest
    ): Response<ApiEnvelope<AuthUserDto>>

    /**
     * 修改用户资料。
     */
    @PUT("auth/profile")
    suspend fun updateProfile(
        @Header("Authorization") authorization: String,
        @Body request: ProfileUpdateRequest
    ): Response<ApiEnvelope<AuthUserDto>>

    /**
     * 换绑当前账户手机号。
     */
    @POST("auth/change-phone")
    suspend fun changePhone(
        @Header("Authorization") authorization: String,
        @Body request: ChangePhoneRequest
    ): Response<ApiEnvelope<AuthUserDto>>

    /**
     * 注销当前账户。
     */
    @POST("auth/destroy-account")
    suspend fun destroyAccount(
        @Header("Authorization") authorization: String,
        @Body request: DestroyAccountRequest
    ): Response<ApiEnvelope<JsonElement>>
}
