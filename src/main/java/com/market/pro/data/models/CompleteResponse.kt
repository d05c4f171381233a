/*
 * Gson reply to a completion request; id 0 and empty status stand when fields are missing.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CompleteResponse(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("status") val status: String = "",
    @SerializedName("message") val message: String? = null
)
