package com.market.pro.ui.settings

/**
 * Shared singleton callback; granted or denied, every call changes nothing.
 */
internal object PermissionResultHandler : (Boolean) -> Unit {
    // The permission result is deliberately ignored.
    override fun invoke(granted: Boolean) {}
}
