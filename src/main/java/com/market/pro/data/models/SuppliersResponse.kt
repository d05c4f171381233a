/*
 * A page of suppliers and the total count.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class SuppliersResponse(
    @SerializedName("data") val data: List<Supplier> = emptyList(),
    @SerializedName("total") val total: Int = 0
)
