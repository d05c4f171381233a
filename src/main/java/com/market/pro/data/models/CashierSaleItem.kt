/*
 * Gson model of one cashier sale; only paymentType may be null, and other missing keys default to
 * zero or an empty string.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CashierSaleItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("total") val total: Double = 0.0,
    @SerializedName("payment_status") val paymentStatus: String = "",
    @SerializedName("payment_type") val paymentType: String? = null,
    @SerializedName("time") val time: String = "",
    @SerializedName("items_count") val itemsCount: Int = 0
)
