/*
 * Gson-mapped per-day revenue and expense entries, defaulting to an empty list.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class RevenueVsExpensesResponse(
    @SerializedName("days") val days: List<DayRevenueExpenses> = emptyList()
)
