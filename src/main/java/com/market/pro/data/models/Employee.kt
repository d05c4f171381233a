/*
 * Describes a staff account read from JSON. Every field has a default, so missing keys yield empty
 * strings, zero, null or an active flag of true.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class Employee(
    @SerializedName("id")         val id: Int = 0,
    @SerializedName("username")   val username: String = "",
    @SerializedName("full_name")  val fullName: String? = null,
    @SerializedName("role")       val role: String = "",
    @SerializedName("phone")      val phone: String? = null,
    @SerializedName("is_active")  val isActive: Boolean = true,
    @SerializedName("created_at") val createdAt: String = ""
) {
    /**
     * Falls back to username only when fullName is null, so an empty fullName is returned as is.
     */
    val displayName: String get() = fullName ?: username
}
