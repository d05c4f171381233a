/*
 * Writes each new URL text into the shared state, replacing the old value.
 */
package com.market.pro.ui.profile

import androidx.compose.runtime.MutableState

class ServerUrlChangeAction(
    private val url: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(newUrl: String) {
        url.value = newUrl
    }
}
