/*
 * Carries per-employee totals for sales, profit, returns and days worked, read from JSON. The
 * employee_id and employee_name keys map onto the shorter id and name properties.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class EmployeeStat(
    @SerializedName("employee_id")    val id: Int = 0,
    @SerializedName("employee_name")  val name: String = "",
    @SerializedName("role")           val role: String = "",
    @SerializedName("sales_count")    val salesCount: Int = 0,
    @SerializedName("total_revenue")  val totalRevenue: Double = 0.0,
    @SerializedName("total_profit")   val totalProfit: Double = 0.0,
    @SerializedName("days_worked")    val daysWorked: Int = 0,
    @SerializedName("returns_count")  val returnsCount: Int = 0
)
