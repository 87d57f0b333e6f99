/*
 * Carries a signed-in user's profile, with every field nullable and defaulting to null. It derives
 * phone and WeChat binding flags that prefer the explicit bound fields and only otherwise infer
 * from phone or authProvider.
 */
package cn.lormenia.datarecovery.data.auth

/**
 * 登录方式相关以下列绑定字段为准；缺失时回退到 [phone] / [authProvider] 判断。
 */
data class AuthUserDto(
    val id: String? = null,
    /** Long 类型的旧版用户标识。 */
    val legacyUserId: Long? = null,
    val phone: String? = null,
    val authProvider: String? = null,
    val appleUserId: String? = null,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val status: String? = null,
    val displayName: String? = null,
    val externalUserId: String? = null,
    val loginCount: Int? = null,
    val lastLoginAt: String? = null,
    val createdAt: String? = null,
    val channelSource: String? = null,
    val orderStatus: Int? = null,
    val canContactCustomerService: Boolean? = null,
    val membership: AuthMembershipDto? = null,
    val latestDevice: AuthLatestDeviceDto? = null,
    val wechatBound: Boolean? = null,
    val appleBound: Boolean? = null,
    val phoneBound: Boolean? = null,
) {
    /**
     * An explicit false wins even when phone is set; with no flag, a blank phone counts as
     * unbound.
     */
    val hasBoundPhone: Boolean
        get() = phoneBound ?: !phone.isNullOrBlank()

    /**
     * The fallback trims and ignores case, so " WeChat " matches; a null provider gives false.
     */
    val hasBoundWechat: Boolean
        get() = wechatBound ?: (authProvider?.trim()?.equals("wechat", ignoreCase = true) == true)
}
