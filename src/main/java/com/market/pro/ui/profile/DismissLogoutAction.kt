/*
 * Sets the shared logout flag back to false each time it is invoked.
 */
package com.market.pro.ui.profile

import androidx.compose.runtime.MutableState

class DismissLogoutAction(
    private val showLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogout.value = false
    }
}
