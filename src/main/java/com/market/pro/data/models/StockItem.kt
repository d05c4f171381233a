/*
 * One stock line with its quantity, minimum and purchase price, all defaulting when absent.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class StockItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stock_quantity") val stockQuantity: Double = 0.0,
    @SerializedName("min_stock") val minStock: Double = 0.0,
    @SerializedName("unit_name") val unitName: String? = null,
    @SerializedName("purchase_price") val purchasePrice: Double = 0.0
) {
    /**
     * Equal counts as low: quantity 5.0 with a minimum of 5.0 gives true, and 0.0 with 0.0 also
     * gives true.
     */
    val isLow: Boolean get() = stockQuantity <= minStock
}
