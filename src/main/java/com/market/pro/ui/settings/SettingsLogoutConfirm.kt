/*
 * Confirm action for the logout dialog: it clears showLogoutDialog to hide the dialog, then asks
 * the view model to log out.
 */
package com.market.pro.ui.settings

import androidx.compose.runtime.MutableState
import com.market.pro.viewmodel.MainViewModel

internal class SettingsLogoutConfirm(
    private val viewModel: MainViewModel,
    private val showLogoutDialog: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    showLogoutDialog.value = false
    viewModel.logout()
  }
}
