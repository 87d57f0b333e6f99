/*
 * Holds one device record, including its IP address and creation time, with every value kept as a
 * string.
 */
package cn.lormenia.datarecovery.data.auth

/**
 * Every field is nullable and defaults to null, so absent values read as null.
 */
data class AuthLatestDeviceDto(
    val id: String? = null,
    val ipAddress: String? = null,
    val deviceId: String? = null,
    val deviceModel: String? = null,
    val deviceBrand: String? = null,
    val systemVersion: String? = null,
    val totalMemory: String? = null,
    val usedMemory: String? = null,
    val storageTotal: String? = null,
    val storageUsed: String? = null,
    val createdAt: String? = null,
)
