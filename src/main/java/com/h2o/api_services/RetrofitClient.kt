/*
 * Builds one shared Retrofit instance over a single OkHttp client and turns each Response into an
 * ApiResult. Requests pass through ServiceInterceptor and then the logging interceptor. call()
 * maps a success to Success and any HTTP error or thrown exception to Error, and it tries to parse
 * the error body into the same type T so that Error.data carries the server's payload.
 */
package com.h2o.api_services

import android.util.Log
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * The system property h2o.api.baseUrl (e.g. http://127.0.0.1:8080 for the local server
     * stand-in) overrides the backend's address; it is read once, when the class loads.
     */
    private val BASE_URL =
        System.getProperty("h2o.api.baseUrl") ?: "https://app.backend.example"

    /**
     * BASIC logs only the request and response lines, not headers or bodies.
     */
    val logging: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Interceptors run in the order they are added, so the logger sees the Authorization header
     * that ServiceInterceptor sets.
     */
    val client: OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(ServiceInterceptor())
            .addInterceptor(logging)
            .build()

    /**
     * Created on first access and reused after that.
     */
    val instance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    suspend inline fun <reified T> call(
        noinline apiCall: suspend () -> Response<T>,
        responseType: Class<T>
    ): ApiResult<T> {
        // Declared outside try so the catch branch can still reach an error body; it stays null
        // when apiCall itself throws.
        var response: Response<T>? = null

        return try {
            response = apiCall()
            if (response.isSuccessful) {
                response.body()?.let {
                    Log.e("TAG", "Retrofit SUCCESS: ${response.body()}")
                    ApiResult.Success(it)
                } ?: ApiResult.Error(Exception("Response body is null"))
            } else {
                // Parse error JSON into same T
                val errorJson = response.errorBody()?.string()
                Log.e("TAG", "Retrofit SUCCESS: ${errorJson}")

                // The error body can be read only once; a missing or unparseable body leaves
                // Error.data null.
                val errorBodyObj: T? = errorJson?.let {
                    try {
                        Gson().fromJson(it, responseType)
                    } catch (_: Exception) {
                        null
                    }
                }

                ApiResult.Error(HttpException(response), errorBodyObj)
            }
        } catch (e: Exception) {
            // Try parsing error body even on exception
            val errorJson = response?.errorBody()?.string()
            val errorBodyObj: T? = errorJson?.let {
                try {
                    Gson().fromJson(it, responseType)
                } catch (_: Exception) {
                    null
                }
            }
            ApiResult.Error(e, errorBodyObj)
        }
    }
}
