/*
 * Gson-mapped summary of one sale, with a default used wherever a field is absent.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

/**
 * createdAt is kept as a raw string, and the payment fields default to cash and completed.
 */
data class Sale(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    @SerializedName("discount") val discount: Double = 0.0,
    @SerializedName("payment_method") val paymentMethod: String = "cash",
    @SerializedName("payment_status") val paymentStatus: String = "completed",
    @SerializedName("employee_name") val employeeName: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
