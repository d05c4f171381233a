/*
 * One top-selling product with its quantity and revenue.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class TopProduct(
    @SerializedName("name") val name: String = "",
    @SerializedName("qty") val qty: Double = 0.0,
    @SerializedName("revenue") val revenue: Double = 0.0
)
