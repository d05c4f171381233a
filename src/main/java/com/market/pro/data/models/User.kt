/*
 * A user as the server returns it; every field defaults when absent.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("full_name") val fullName: String? = null,
    @SerializedName("role") val role: String = ""
) {
    /**
     * A null or blank full name, such as "  ", falls back to the username.
     */
    val displayName: String get() = fullName?.takeIf { it.isNotBlank() } ?: username
}
