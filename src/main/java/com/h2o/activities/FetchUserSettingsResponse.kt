/*
 * Builds an ApiService from the shared Retrofit client and returns the user-settings Retrofit
 * response without checking its status or body.
 */
package com.h2o.activities

import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.responses.GetUserSettings
import retrofit2.Response

suspend fun fetchUserSettingsResponse(): Response<GetUserSettings> {
  val apiService = RetrofitClient.instance.create(ApiService::class.java)
  return apiService.getUserSettings()
}
