/*
 * Receiving line that pairs a product id with a quantity and a unit price.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReceivingItem(
    @SerializedName("product_id") val productId: Int,
    @SerializedName("quantity") val quantity: Double,
    @SerializedName("price") val price: Double
)
