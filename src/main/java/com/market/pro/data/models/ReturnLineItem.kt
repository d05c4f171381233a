/*
 * Gson-mapped line of a sale return.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * total is computed on every read, e.g. quantity 2.5 at price 4.0 gives 10.0.
 */
data class ReturnLineItem(
    @SerializedName("product_id")   val productId: Int    = 0,
    @SerializedName("product_name") val productName: String = "—",
    @SerializedName("quantity")     val quantity: Double  = 0.0,
    @SerializedName("price")        val price: Double     = 0.0,
) { val total: Double get() = quantity * price }
