/*
 * Callback object that sets the shared dialog-visibility state to true when invoked.
 */
package com.market.pro.ui.settings

import androidx.compose.runtime.MutableState

class ShowLogoutDialog(private val showLogoutDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = true
    }
}
