/*
 * Gson shape of a period comparison: the period name, current and previous stats, and their
 * changes.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ComparisonData(
    @SerializedName("period") val period: String = "today",
    @SerializedName("current") val current: PeriodStats = PeriodStats(),
    @SerializedName("previous") val previous: PeriodStats = PeriodStats(),
    @SerializedName("changes") val changes: PeriodChanges = PeriodChanges()
)
