/*
 * Receiving line as returned by the server, tied to its parent receiving by receiving id.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReceivingItemResponse(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("receiving_id") val receivingId: Int = 0,
    @SerializedName("product_id") val productId: Int? = null,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("quantity") val quantity: Double = 0.0,
    @SerializedName("purchase_price") val purchasePrice: Double = 0.0
)
