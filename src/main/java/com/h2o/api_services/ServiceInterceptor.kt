/*
 * Adds a Bearer Authorization header from App.context.token to each request, unless the request
 * has a No-Authentication header or the token is null or empty.
 */
package com.h2o.api_services

import com.h2o.App
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ServiceInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // The No-Authentication marker header is still sent.
        if (request.header("No-Authentication") == null) {
            val token = App.context.token
            if (!token.isNullOrEmpty()) {
                val finalToken = "Bearer $token"
                request = request.newBuilder()
                    .addHeader("Authorization", finalToken)
                    .build()
            }
        }
        return chain.proceed(request)
    }
}
