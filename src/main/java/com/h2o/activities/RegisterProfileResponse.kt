/*
 * Posts a sign-up request through an ApiService created from the shared Retrofit client and
 * returns the unchecked Retrofit response to the caller.
 */
package com.h2o.activities

import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.responses.SignUpResponse
import retrofit2.Response

suspend fun registerProfileResponse(profileRequest: SignUpRequest): Response<SignUpResponse> {
  val apiService = RetrofitClient.instance.create(ApiService::class.java)
  return apiService.postRegister(profileRequest)
}
