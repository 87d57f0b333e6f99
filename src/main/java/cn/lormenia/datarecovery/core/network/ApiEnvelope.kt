package cn.lormenia.datarecovery.core.network

/** The backend's response body: an explicit success of false marks a failure. */
data class ApiEnvelope<T>(
    val success: Boolean? = null,
    val data: T? = null,
    val message: String? = null,
    val error: String? = null,
)
