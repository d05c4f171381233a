/*
 * Page of products read from either a data or products array, with a total count.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ProductsResponse(
    @SerializedName(value = "data", alternate = ["products"]) val products: List<Product> = emptyList(),
    @SerializedName("total") val total: Int = 0
)
