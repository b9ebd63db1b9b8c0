/*
 * getSportsResponse fetches the sports list as a raw Retrofit response. fetchSportsResult passes
 * that function and the SportsResponse class to RetrofitClient.call to get an ApiResult instead.
 */
package com.h2o.activities

import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.responses.SportsResponse
import retrofit2.Response

suspend fun getSportsResponse(): Response<SportsResponse> {
  val apiService = RetrofitClient.instance.create(ApiService::class.java)
  return apiService.getSports()
}

suspend fun fetchSportsResult(): ApiResult<SportsResponse> =
    RetrofitClient.call(::getSportsResponse, SportsResponse::class.java)
