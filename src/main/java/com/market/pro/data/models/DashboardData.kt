/*
 * Holds the dashboard summary figures that Gson reads from JSON. Snake_case keys, plus the
 * camelCase cashierStats key, map onto properties, and read-only aliases expose some values under
 * other names.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and any key absent from
 * the JSON keeps its 0, 0.0 or empty-list default.
 */
data class DashboardData(
    @SerializedName("revenue")        val revenue: Double = 0.0,
    @SerializedName("received")       val received: Double = 0.0,
    @SerializedName("debt")           val debt: Double = 0.0,
    @SerializedName("customer_debt")  val customerDebt: Double = 0.0,
    @SerializedName("sales_count")    val salesCount: Int = 0,
    @SerializedName("profit")         val profit: Double = 0.0,
    @SerializedName("returns_total")  val returnsTotal: Double = 0.0,
    @SerializedName("returns_count")  val returnsCount: Int = 0,
    @SerializedName("debt_payments")  val debtPayments: Double = 0.0,
    @SerializedName("cashierStats")   val cashierStats: List<CashierStat> = emptyList()
) {
    // Aliases for the fields above
    val todayRevenue: Double get() = revenue
    val todaySalesCount: Int get() = salesCount
    /**
     * Reads revenue as well, so it always equals todayRevenue.
     */
    val monthlyRevenue: Double get() = revenue
    val topProducts: List<TopProduct> get() = emptyList()
}
