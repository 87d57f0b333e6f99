/*
 * Loads system configuration from the API as a Result, using an empty SystemConfigDto when no data
 * is returned.
 */
package cn.lormenia.datarecovery.data.config

import cn.lormenia.datarecovery.core.network.ApiClient

class SystemConfigRepository(
    private val api: SystemConfigApi = ApiClient.retrofit.create(SystemConfigApi::class.java)
) {
    suspend fun loadSystemConfig(): Result<SystemConfigDto> = runCatching {
        val envelope = api.getSystemConfig()
        // Only an explicit false fails here; a null success flag counts as success.
        if (envelope.success == false) error(envelope.error ?: envelope.message ?: "系统配置请求失败")
        envelope.data ?: SystemConfigDto()
    }
}
