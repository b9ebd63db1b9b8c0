/*
 * Sends an UpdateSportsRequest to the user-sports endpoint through a newly created ApiService and
 * returns the raw CommonResponse wrapper without checking it.
 */
package com.h2o.activities

import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.UpdateSportsRequest
import com.h2o.models.responses.CommonResponse
import retrofit2.Response

suspend fun updateUserSportsResponse(sportsRequest: UpdateSportsRequest): Response<CommonResponse> {
  val apiService = RetrofitClient.instance.create(ApiService::class.java)
  return apiService.updateUserSports(sportsRequest)
}
