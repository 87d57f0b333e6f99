/*
 * Loads service-page content as a Result. It fails when success is explicitly false and falls back
 * to HomePageContentDto.defaultService when the payload is null.
 */
package cn.lormenia.datarecovery.data.customer

import cn.lormenia.datarecovery.core.network.ApiClient
import cn.lormenia.datarecovery.data.home.HomePageContentDto

class CustomerServiceRepository(
    private val api: CustomerServiceApi = ApiClient.retrofit.create(CustomerServiceApi::class.java)
) {
    suspend fun loadServicePageContent(): Result<HomePageContentDto> = runCatching {
        val envelope = api.getServicePageContent()
        // A null success flag is treated as success.
        if (envelope.success == false) {
            error(envelope.error ?: envelope.message ?: "客服说明页内容请求失败")
        }
        envelope.data ?: HomePageContentDto.defaultService
    }
}
