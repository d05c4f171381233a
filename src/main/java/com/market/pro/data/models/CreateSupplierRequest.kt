/*
 * Body for a new supplier; null phone is omitted.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CreateSupplierRequest(
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String?
)
