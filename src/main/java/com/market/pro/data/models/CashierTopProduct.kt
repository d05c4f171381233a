/*
 * Gson model pairing a product name with a quantity, kept as a Double.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CashierTopProduct(
    @SerializedName("name") val name: String = "",
    @SerializedName("qty") val qty: Double = 0.0
)
