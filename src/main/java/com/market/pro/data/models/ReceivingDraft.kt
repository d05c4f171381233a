/*
 * Draft receiving record identified by numeric id and invoice number.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReceivingDraft(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("invoice_number") val invoiceNumber: String = ""
)
