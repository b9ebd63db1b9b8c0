package com.h2o.models.requests

/**
 * Body of /login.php; the property names are the JSON keys.
 */
data class LoginRequest(
    val email: String,
    val password: String
)
