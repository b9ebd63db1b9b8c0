/*
 * Sends a SignUpRequest to the profile-update endpoint through a newly created ApiService and
 * returns the raw Retrofit response without checking it.
 */
package com.h2o.activities

import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.responses.SignUpResponse
import retrofit2.Response

suspend fun updateUserProfileResponse(profileRequest: SignUpRequest): Response<SignUpResponse> {
  val apiService = RetrofitClient.instance.create(ApiService::class.java)
  return apiService.updateUserProfile(profileRequest)
}
