/*
 * A list of per-hour HourStat entries, plus a single peakHour value and a days count, mapped from
 * JSON.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class PeakHoursResponse(
    @SerializedName("peak_hour") val peakHour: Int = 0,
    @SerializedName("days") val days: Int = 0,
    @SerializedName("hours") val hours: List<HourStat> = emptyList()
)
