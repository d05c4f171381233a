/*
 * Gson-mapped reply to a receiving request, with both fields defaulting to null.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReceivingResponse(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("message") val message: String? = null
)
