/*
 * Holds a status string and a message string as one immutable value.
 */
package com.h2o.models.responses

data class CommonResponse(
    val status: String,
    val message: String
)
