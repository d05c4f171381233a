/*
 * Callback that only sets the shared showServer flag to true and never clears it.
 */
package com.market.pro.ui.profile

import androidx.compose.runtime.MutableState

internal class ShowServerAction(
    private val showServer: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showServer.value = true }
}
