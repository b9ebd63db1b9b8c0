/*
 * Bundles a status, a server_time string and a User into one value.
 */
package com.h2o.models.responses

data class GetUserSettings(
    val status: String,
    val server_time: String,
    val user: User
)
