/*
 * Callback that only sets the shared showLogout flag to true and never clears it.
 */
package com.market.pro.ui.profile

import androidx.compose.runtime.MutableState

internal class ShowLogoutAction(
    private val showLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showLogout.value = true }
}
