/*
 * A note as the server returns it. Timestamps stay as strings, and updatedAt may be absent or
 * null.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ServerNote(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String? = null
)
