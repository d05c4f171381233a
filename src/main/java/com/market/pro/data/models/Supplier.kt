/*
 * Supplier as returned; phone defaults to an empty string when the field is missing.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class Supplier(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("phone") val phone: String = ""
)
