/*
 * Declares the backend's HTTP endpoints for Retrofit: sign-up, login and password reset, user
 * settings and sports, water-intake records, history analytics and PPG window uploads. Each
 * suspend method returns the raw Response, which callers pass to safeApiCall or
 * RetrofitClient.call to get an ApiResult. Paths begin with "/", so Retrofit resolves them against
 * the host root and drops any path in the base URL.
 */
package com.h2o.api_services

import com.h2o.data.HistoryData
import com.h2o.models.requests.LoginRequest
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.requests.UpdateSportsRequest
import com.h2o.models.requests.WaterIntakeRequest
import com.h2o.models.responses.CommonResponse
import com.h2o.models.responses.GetUserSettings
import com.h2o.models.responses.GetWaterIntakeResponse
import com.h2o.models.responses.LoginResponse
import com.h2o.models.responses.SignUpResponse
import com.h2o.models.responses.SportsResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

// Define API Interface
interface ApiService {

    @POST("/register.php")
    suspend fun postRegister(@Body signUpRequest: SignUpRequest): Response<SignUpResponse>

    /**
     * Reuses SignUpRequest as the profile payload, so the profile is posted with the same JSON
     * fields as registration.
     */
    @POST("/update_profile.php")
    suspend fun updateUserProfile(@Body profileRequest: SignUpRequest): Response<SignUpResponse>

    @POST("/login.php")
    suspend fun postLogin(@Body loginRequest: LoginRequest): Response<LoginResponse>

    @POST("/get_user_settings.php")
    suspend fun getUserSettings(): Response<GetUserSettings>

    /**
     * The active=1 filter is fixed in the path, so every call sends the same query.
     */
    @POST("/sports.php?active=1")
    suspend fun getSports(): Response<SportsResponse>

    // Water Intake
    @POST("/water_intake_callback.php")
    suspend fun addWaterIntake(@Body waterIntakeRequest: WaterIntakeRequest): Response<CommonResponse>

    @GET("/water_intake_get.php")
    suspend fun getWaterIntake(
        @Query("id") intakeId: Int? = null,
        @Query("from") startTime: String? = null,
        @Query("to") endTime: String? = null
    ): Response<GetWaterIntakeResponse>

    @POST("/water_intake_edit.php")
    suspend fun editWaterIntake(@Body waterIntakeRequest: WaterIntakeRequest): Response<CommonResponse>

    /**
     * Gson serializes the map as a flat JSON object, so its keys must match the server's field
     * names.
     */
    @POST("/water_intake_delete.php")
    suspend fun deleteWaterIntake(@Body body: Map<String, Int>): Response<CommonResponse>

    @POST("/update_user_sports.php")
    suspend fun updateUserSports(@Body sports: UpdateSportsRequest): Response<CommonResponse>

    @GET("/analytics.php")
    suspend fun getHistoryData(
        @Query("user_id") userId: Int,
        @Query("start") startTime: String,
        @Query("end") endTime: String
    ): Response<HistoryData>

    @POST("/request_password_reset.php")
    suspend fun requestPasswordReset(@Body body: Map<String, String>): Response<CommonResponse>

    /**
     * Both password calls take free-form string maps, so field names are not checked at compile
     * time.
     */
    @POST("/reset_password.php")
    suspend fun resetPassword(@Body body: Map<String, String>): Response<CommonResponse>

    
    @Multipart
    @POST("/manual_ppg_intake.php")
    suspend fun uploadManualPpgData(
        @Part ppgFile: MultipartBody.Part,              // PPG recording window
        @Part("start_time") startTime: RequestBody,
        @Part("end_time") finishTime: RequestBody,
        @Part("sample_rate_hz") sampleRateHz: RequestBody? = null,
        @Part("duration_sec") durationSec: RequestBody? = null,
        @Part("class_id") classId: RequestBody? = null,

        @Part("hr_bpm") heartRate: RequestBody,         // Heart Rate (BPM)
        @Part("body_temp_c") bodyTemp: RequestBody,     // Body Temperature (°C)
        @Part("weight") weight: RequestBody? = null,
    ): Response<ResponseBody>
    
    /**
     * Uses the same part layout as uploadManualPpgData but without end_time; hr_bpm and
     * body_temp_c are required.
     */
    @Multipart
    @POST("/upload_window.php")
    suspend fun uploadPpgData(
        @Part file: MultipartBody.Part,                 // PPG recording window
        @Part("start_time") startTime: RequestBody,
        @Part("sample_rate_hz") sampleRateHz: RequestBody? = null,
        @Part("duration_sec") durationSec: RequestBody? = null,
        @Part("class_id") classId: RequestBody? = null,

        @Part("hr_bpm") hrBpm: RequestBody,             // Heart Rate (BPM)
        @Part("body_temp_c") bodyTemp: RequestBody,     // Body Temperature (°C)
        @Part("weight") weight: RequestBody? = null,
    ): Response<ResponseBody>
}
