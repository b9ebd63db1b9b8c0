/*
 * Generic JSON envelope with nullable fields, so any field may be absent.
 */
package com.h2o.api_services

data class ApiResponse<T>(
    val data: T?,
    val status: String?,
    val message: String?
)
