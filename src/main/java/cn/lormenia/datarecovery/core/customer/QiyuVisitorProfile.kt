/*
 * Holds one visitor's profile as an immutable value: a required user ID plus identity, contact,
 * login, account, customer-service and membership details, and the latest device record. Every
 * field except userId is nullable, and null means the value is absent.
 */
package cn.lormenia.datarecovery.core.customer

import cn.lormenia.datarecovery.data.auth.AuthLatestDeviceDto

/**
 * As a data class, equals and hashCode use all 23 constructor values, and copy() replaces only the
 * fields named in the call. Dates, times and counts are stored as given, with no parsing, format
 * check or range check here.
 */
data class QiyuVisitorProfile(
    /**
     * 用户ID。
     */
    val userId: String,
    /**
     * 旧用户ID；无则空。
     */
    val legacyUserId: String?,
    /**
     * 后台用户ID；无则空。
     */
    val backendUserId: String?,
    /**
     * 外部用户ID；无则空。
     */
    val externalUserId: String?,
    /**
     * 内部用户ID；无则空。
     */
    val internalUserId: String?,
    /**
     * 手机号；无则空。
     */
    val phone: String?,
    /**
     * 邮箱；无则空。
     */
    val email: String?,
    /**
     * 苹果登录ID；无则空。
     */
    val appleUserId: String?,
    /**
     * 昵称；无则空。
     */
    val displayName: String?,
    /**
     * 头像；无则空。
     */
    val avatar: String?,
    /**
     * 登录方式；无则空。
     */
    val authProvider: String?,
    /**
     * 注册日期；无则空。
     */
    val registerDate: String?,
    /**
     * 最近登录时间；无则空。
     */
    val lastLoginAt: String?,
    /**
     * 登录次数；无则空。
     */
    val loginCount: Int?,
    /**
     * 来源渠道；无则空。
     */
    val channelSource: String?,
    /**
     * 账号状态；无则空。
     */
    val accountStatus: String?,
    /**
     * 客服是否可用；无则空。
     */
    val customerServiceAvailable: Boolean?,
    /**
     * 客服订单数；无则空。
     */
    val customerServiceOrderCount: Int?,
    /**
     * 会员等级；无则空。
     */
    val membershipLevel: String?,
    /**
     * 会员状态；无则空。
     */
    val membershipStatus: String?,
    /**
     * 会员开始时间；无则空。
     */
    val membershipStartDate: String?,
    /**
     * 会员结束时间；无则空。
     */
    val membershipEndDate: String?,
    /**
     * 最近使用设备信息；无则空。
     */
    val latestDevice: AuthLatestDeviceDto?
)
