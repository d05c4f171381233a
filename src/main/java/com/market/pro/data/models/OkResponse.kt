/*
 * Acknowledgement with two nullable flags, ok and success, each null by default.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class OkResponse(
    @SerializedName("ok") val ok: Boolean? = null,
    @SerializedName("success") val success: Boolean? = null
)
