/*
 * One day's sales totals, read from JSON through Gson.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class DaySales(
    @SerializedName("date")        val date: String,
    @SerializedName("revenue", alternate = ["total_amount"]) val amount: Double = 0.0,
    @SerializedName("sales_count") val salesCount: Int = 0,
    @SerializedName("profit")      val profit: Double = 0.0
) {
    val totalAmount: Double get() = amount
    val count: Int get() = salesCount
}
