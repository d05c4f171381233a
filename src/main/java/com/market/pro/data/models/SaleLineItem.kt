package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

// ── Продажа ───────────────────────────────────────────────────────────────

data class SaleLineItem(
    @SerializedName("product_id")  val productId: Int = 0,
    @SerializedName("product_name")val productName: String = "—",
    @SerializedName("quantity")    val quantity: Double = 0.0,
    @SerializedName("price")       val price: Double = 0.0,
    @SerializedName("total")       val total: Double = 0.0,
    @SerializedName("discount")    val discount: Double = 0.0,
    @SerializedName("purchase_price") val purchasePrice: Double = 0.0,
)
