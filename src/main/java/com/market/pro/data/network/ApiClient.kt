package com.market.pro.data.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client of [ApiService] for the server URL the user gives.
 */
object ApiClient {

    /** A base URL must end in "/"; a URL typed without a scheme is taken as http. */
    fun baseUrl(serverUrl: String): String {
        val url = serverUrl.trim().let { if (it.contains("://")) it else "http://$it" }
        return if (url.endsWith("/")) url else "$url/"
    }

    fun create(serverUrl: String): ApiService =
        Retrofit.Builder()
            .baseUrl(baseUrl(serverUrl))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)

    /** ApiService sends the Authorization value unchanged, so the scheme is added here. */
    fun bearer(token: String): String = "Bearer $token"
}
