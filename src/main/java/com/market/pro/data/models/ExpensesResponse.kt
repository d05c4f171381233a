/*
 * Gson-mapped page of company expenses, carrying the list and a separate total count.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ExpensesResponse(
    @SerializedName("data") val data: List<CompanyExpense> = emptyList(),
    @SerializedName("total") val total: Int = 0
)
