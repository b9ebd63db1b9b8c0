package com.h2o.api_services

import retrofit2.HttpException
import retrofit2.Response

// Custom API Helper
object ApiRequests {
    /**
     * Never throws: every failure becomes Error, and a 2xx reply with a null body is also an
     * Error.
     */
    suspend fun <T> safeApiCall(apiCall: suspend () -> Response<T>): ApiResult<T> {
        return try {
            val response = apiCall()
            if (response.isSuccessful) {
                response.body()?.let {
                    ApiResult.Success(it)
                } ?: ApiResult.Error(Exception("Response body is null"))
            } else {
                ApiResult.Error(HttpException(response)) // Return HTTP errors as Error state
            }
        } catch (e: Exception) {
            ApiResult.Error(e) // Return network failures as Error
        }
    }
}
