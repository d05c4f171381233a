/*
 * Gson model of one company expense; description and employeeName may be null, while createdAt
 * stays a plain string as received.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CompanyExpense(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("category") val category: String = "",
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("description") val description: String? = null,
    @SerializedName("employee_name") val employeeName: String? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
