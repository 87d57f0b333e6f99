/*
 * Carries device, memory, storage, system and channel details as nullable strings, so senders fill
 * only known fields.
 */
package cn.lormenia.datarecovery.data.auth

/**
 * Unlike every other field, oaid defaults to an empty string instead of null.
 */
data class AuthDeviceInfoDto(
    val deviceId: String? = null,
    val oaid: String? = "",
    val androidId: String? = null,
    val deviceModel: String? = null,
    val deviceBrand: String? = null,
    val totalMemory: String? = null,
    val usedMemory: String? = null,
    val systemVersion: String? = null,
    val storageTotal: String? = null,
    val storageUsed: String? = null,
    val channelSource: String? = null,
)
