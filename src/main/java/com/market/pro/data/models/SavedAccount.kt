package com.market.pro.data.models

/**
 * One account remembered on this device; stored by AccountManager as JSON.
 */
data class SavedAccount(
    val id: Int = 0,
    val serverUrl: String = "",
    val token: String = "",
    val username: String = "",
    val displayName: String = "",
    val role: String = ""
)
