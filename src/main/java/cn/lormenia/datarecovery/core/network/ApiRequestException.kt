package cn.lormenia.datarecovery.core.network

/** A failed backend call; statusCode is the HTTP status. */
class ApiRequestException(val statusCode: Int, message: String) : Exception(message)
