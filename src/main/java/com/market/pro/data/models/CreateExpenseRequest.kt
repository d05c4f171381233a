/*
 * Body for a new expense; a null description is left out of the JSON.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CreateExpenseRequest(
    @SerializedName("category") val category: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("description") val description: String?
)
