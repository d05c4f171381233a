/*
 * Pairs one date string with that day's revenue and expenses, read from JSON through Gson key
 * mappings.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class DayRevenueExpenses(
    @SerializedName("date")     val date: String,
    @SerializedName("revenue")  val revenue: Double = 0.0,
    @SerializedName("expenses") val expenses: Double = 0.0
)
