/*
 * Holds one return against a sale, read from JSON by Gson, linking back to it through saleId and
 * listing its returned ReturnLineItem entries.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent JSON keys fall back to zero, empty, null or cash.
 */
data class SaleReturn(
    @SerializedName("id")             val id: Int = 0,
    @SerializedName("sale_id")        val saleId: Int = 0,
    @SerializedName("reason")         val reason: String = "",
    @SerializedName("total_amount")   val totalAmount: Double = 0.0,
    @SerializedName("return_method")  val returnMethod: String = "cash",
    @SerializedName("items")          val items: List<ReturnLineItem> = emptyList(),
    @SerializedName("created_at")     val createdAt: String = "",
    @SerializedName("employee_name")  val employeeName: String? = null,
    @SerializedName("sale_total")     val saleTotal: Double = 0.0,
)
