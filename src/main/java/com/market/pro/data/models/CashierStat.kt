/*
 * Gson model of per-cashier totals for sales, revenue, average check and returns, each zero when
 * its JSON key is absent.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CashierStat(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("sales_count") val salesCount: Int = 0,
    @SerializedName("revenue") val revenue: Double = 0.0,
    @SerializedName("avg_check") val avgCheck: Double = 0.0,
    @SerializedName("returns_count") val returnsCount: Int = 0
)
