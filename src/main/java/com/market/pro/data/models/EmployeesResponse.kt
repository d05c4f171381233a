/*
 * Gson-mapped page of employees, carrying the list and a separate total count.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class EmployeesResponse(
    @SerializedName("data") val data: List<Employee> = emptyList(),
    @SerializedName("total") val total: Int = 0
)
