/*
 * Totals for one period: revenue, sales count, average check, expenses and profit.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * The money fields are Double and default to 0.0; salesCount is the only Int.
 */
data class PeriodStats(
    @SerializedName("revenue") val revenue: Double = 0.0,
    @SerializedName("sales_count") val salesCount: Int = 0,
    @SerializedName("avg_check") val avgCheck: Double = 0.0,
    @SerializedName("expenses") val expenses: Double = 0.0,
    @SerializedName("profit") val profit: Double = 0.0
)
