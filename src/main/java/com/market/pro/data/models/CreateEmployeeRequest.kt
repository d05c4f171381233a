/*
 * Body Gson sends to create an employee; the default Gson in ApiClient leaves out null fullName
 * and phone.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class CreateEmployeeRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("full_name") val fullName: String?,
    @SerializedName("role") val role: String,
    @SerializedName("phone") val phone: String?
)
