/*
 * Builds a Retrofit ApiService for one base URL whose OkHttp client runs every request through a
 * single interceptor that sets the User-Agent and, when given, the token and device headers.
 * Headers are fixed per created client, so a new token needs a new create call.
 */
package com.welrarix.albania

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    fun create(base: String, token: String? = null, deviceId: String? = null): ApiService {
        val c = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val r = chain.request().newBuilder()
                    .header("User-Agent", "WELRARIXPlayer/3.0")
                // addHeader appends rather than replaces, so any Authorization header already on
                // the request stays alongside this one.
                if (token != null) r.addHeader("Authorization", "Bearer $token")
                if (deviceId != null) r.addHeader("X-WELRARIX-Device", deviceId)
                chain.proceed(r.build())
            }
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(base)
            .client(c)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
