/*
 * Gson-mapped list of sale returns and a total, defaulting to empty/zero.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReturnsResponse(
    @SerializedName("data")  val data: List<SaleReturn> = emptyList(),
    @SerializedName("total") val total: Int             = 0,
)
