/*
 * Line to add to a receiving, sending the product's name and unit along with its id, plus the
 * quantity received at a purchase price.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReceivingItemRequest(
    @SerializedName("product_id") val productId: Int,
    @SerializedName("product_name") val productName: String,
    @SerializedName("unit_name") val unitName: String,
    @SerializedName("quantity") val quantity: Double,
    @SerializedName("purchase_price") val purchasePrice: Double
)
