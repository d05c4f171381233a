/*
 * One customer with debt as Gson reads it. Every field has a default, so Kotlin gives the class a
 * no-argument constructor and missing JSON fields keep these values. The purchase and payment
 * dates stay as unparsed strings.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CustomerDebt(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("total_debt") val totalDebt: Double = 0.0,
    @SerializedName("sales_count") val salesCount: Int = 0,
    @SerializedName("last_purchase") val lastPurchase: String? = null,
    @SerializedName("last_payment") val lastPayment: String? = null
)
