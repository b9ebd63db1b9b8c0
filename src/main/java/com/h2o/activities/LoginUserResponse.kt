/*
 * Wraps the email and password in a LoginRequest and posts it through an ApiService created from
 * the shared Retrofit client, returning the Retrofit response unchecked.
 */
package com.h2o.activities

import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.LoginRequest
import com.h2o.models.responses.LoginResponse
import retrofit2.Response

suspend fun loginUserResponse(
    email: String,
    password: String,
): Response<LoginResponse> {
  val apiService = RetrofitClient.instance.create(ApiService::class.java)
  val loginRequest = LoginRequest(email, password)
  return apiService.postLogin(loginRequest)
}
