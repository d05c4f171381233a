/*
 * Gson model of one cashier's detail payload; missing JSON keys keep the defaults, so lists come
 * back empty and totals zero.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CashierDetailResponse(
    @SerializedName("sales") val sales: List<CashierSaleItem> = emptyList(),
    @SerializedName("revenue") val revenue: Double = 0.0,
    @SerializedName("sales_count") val salesCount: Int = 0,
    @SerializedName("avg_check") val avgCheck: Double = 0.0,
    @SerializedName("top_products") val topProducts: List<CashierTopProduct> = emptyList()
)
