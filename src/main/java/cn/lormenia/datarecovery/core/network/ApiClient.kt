/*
 * Builds the single Retrofit instance that talks to the backend, with Gson for request and
 * response bodies.
 */
package cn.lormenia.datarecovery.core.network

import cn.lormenia.datarecovery.core.config.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /** The system property "datarecovery.api.baseUrl" points the app at another backend, such as a local one. */
    val baseUrl: String
        get() = System.getProperty("datarecovery.api.baseUrl") ?: AppConfig.API_BASE_URL

    /**
     * The lazy block reads baseUrl once, on first access; a property set after that no longer
     * changes where calls go.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
