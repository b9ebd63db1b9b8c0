/*
 * Pairs a status and message with a ResultSet rather than a User.
 */
package com.h2o.models.responses

data class SignUpResponse(val status: String, val message: String, val user: ResultSet)
