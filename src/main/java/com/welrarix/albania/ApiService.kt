/*
 * Declares the server endpoints as suspend Retrofit calls whose JSON bodies Gson maps onto the
 * data classes. Paths have no leading slash, so they resolve under the base URL's path.
 */
package com.welrarix.albania

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("api/theme") suspend fun theme(): ThemeData
    @GET("message") suspend fun message(): Message?
    @GET("wallpaper") suspend fun wallpaper(): Wallpaper?
    @POST("login") suspend fun login(@Body b: LoginRequest): LoginResponse
    @GET("api/client") suspend fun clientInfo(@Query("t") t: String): ClientInfo
    @GET("live/channels") suspend fun channels(): List<Channel>
    @GET("vod/items") suspend fun vods(): List<Vod>
    @GET("play/live/{id}") suspend fun playLive(@Path("id") id: String): PlayResponse
    @GET("play/vod/{id}") suspend fun playVod(@Path("id") id: String): PlayResponse
}
