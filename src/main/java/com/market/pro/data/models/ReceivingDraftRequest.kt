/*
 * Request body for creating a receiving draft, with an optional supplier id.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class ReceivingDraftRequest(
    @SerializedName("supplier_id") val supplierId: Int? = null
)
