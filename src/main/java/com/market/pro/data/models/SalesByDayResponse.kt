/*
 * Days of sales, read from either "days" or "data".
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class SalesByDayResponse(
    @SerializedName(value = "days", alternate = ["data"]) val days: List<DaySales> = emptyList()
)
