/*
 * Clears the shared logout flag, then asks the view model to log out, so the flag is reset before
 * logout runs.
 */
package com.market.pro.ui.profile

import androidx.compose.runtime.MutableState
import com.market.pro.viewmodel.MainViewModel

class LogoutConfirmAction(
    private val viewModel: MainViewModel,
    private val showLogout: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogout.value = false
        viewModel.logout()
    }
}
