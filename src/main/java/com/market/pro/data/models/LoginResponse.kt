/*
 * Login reply holding a token and the user; neither field has a default.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token") val token: String,
    @SerializedName("user") val user: User
)
