/*
 * Percent changes per metric between two periods, kept as whole numbers mapped from JSON.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to 0, so a zero here cannot tell no change apart from a default value.
 */
data class PeriodChanges(
    @SerializedName("revenue_pct") val revenuePct: Int = 0,
    @SerializedName("sales_pct") val salesPct: Int = 0,
    @SerializedName("avg_check_pct") val avgCheckPct: Int = 0,
    @SerializedName("expenses_pct") val expensesPct: Int = 0,
    @SerializedName("profit_pct") val profitPct: Int = 0
)
