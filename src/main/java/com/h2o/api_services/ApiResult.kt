package com.h2o.api_services

// Sealed class to wrap response
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * data holds an error body parsed as T, or null when none was parsed.
     */
    data class Error<T>(val exception: Throwable, val data: T? = null) : ApiResult<T>()
}
