/*
 * Gson-mapped product record whose derived margin gives the selling price's markup over purchase
 * cost.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * Price is read from the selling_price key, or from price when the JSON uses that alternate name.
 */
data class Product(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName(value = "selling_price", alternate = ["price"]) val price: Double = 0.0,
    @SerializedName("purchase_price") val purchasePrice: Double = 0.0,
    @SerializedName("wholesale_price") val wholesalePrice: Double = 0.0,
    @SerializedName("stock_quantity") val stockQuantity: Double = 0.0,
    @SerializedName("min_stock") val minStock: Double = 0.0,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("unit_name") val unitName: String? = null,
    @SerializedName("barcode") val barcode: String? = null,
    @SerializedName("sku") val sku: String? = null,
    @SerializedName("is_active") val isActive: Boolean = true
) {
    /**
     * Markup percent over cost: price 120 and purchase 100 give 20.0, while a zero or negative
     * purchase price returns 0.0 instead of dividing.
     */
    val margin: Double
        get() = if (purchasePrice > 0) ((price - purchasePrice) / purchasePrice) * 100 else 0.0
}
