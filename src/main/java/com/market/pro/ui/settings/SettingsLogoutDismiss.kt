/*
 * Dismiss action for the logout dialog: it only clears showLogoutDialog, so no logout takes place.
 */
package com.market.pro.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsLogoutDismiss(
    private val showLogoutDialog: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    showLogoutDialog.value = false
  }
}
