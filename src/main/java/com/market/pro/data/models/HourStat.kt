/*
 * Sales count and revenue grouped under one hour value, mapped from JSON by Gson.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class HourStat(
    @SerializedName("hour") val hour: Int = 0,
    @SerializedName("sales_count") val salesCount: Int = 0,
    @SerializedName("revenue") val revenue: Double = 0.0
)
