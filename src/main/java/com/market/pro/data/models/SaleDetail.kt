/*
 * Holds one sale as Gson reads it from JSON, with @SerializedName mapping the snake_case keys onto
 * the fields. It carries the SaleLineItem list, an optional second payment method with its own
 * amount, the bonus used and earned, and a count and total of returns against the sale.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, so Gson can
 * build the object and any key missing from the JSON keeps the default shown here, such as cash or
 * completed.
 */
data class SaleDetail(
    @SerializedName("id")             val id: Int = 0,
    @SerializedName("total_amount")   val totalAmount: Double = 0.0,
    @SerializedName("discount")       val discount: Double = 0.0,
    @SerializedName("paid_amount")    val paidAmount: Double = 0.0,
    @SerializedName("payment_method") val paymentMethod: String = "cash",
    @SerializedName("payment_method2") val paymentMethod2: String? = null,
    @SerializedName("amount_method2") val amountMethod2: Double = 0.0,
    @SerializedName("payment_status") val paymentStatus: String = "completed",
    @SerializedName("employee_name")  val employeeName: String? = null,
    @SerializedName("customer_name")  val customerName: String? = null,
    @SerializedName("customer_phone") val customerPhone: String? = null,
    @SerializedName("created_at")     val createdAt: String = "",
    @SerializedName("items")          val items: List<SaleLineItem> = emptyList(),
    @SerializedName("returns_count")  val returnsCount: Int = 0,
    @SerializedName("returns_total_amount") val returnsTotalAmount: Double = 0.0,
    @SerializedName("bonus_used")     val bonusUsed: Double = 0.0,
    @SerializedName("bonus_earned")   val bonusEarned: Double = 0.0,
)
