/*
 * Gson-mapped request body for receiving goods: an optional supplier, the item list and optional
 * notes.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReceivingRequest(
    @SerializedName("supplier_id") val supplierId: Int?,
    @SerializedName("items") val items: List<ReceivingItem>,
    @SerializedName("notes") val notes: String?
)
