/*
 * Groups status, message, token, expires_at text, an integer user_id and a User.
 */
package com.h2o.models.responses

data class LoginResponse(val status: String, val message: String, val token: String, val expires_at: String,
                         val user_id: Int, val user: User)
