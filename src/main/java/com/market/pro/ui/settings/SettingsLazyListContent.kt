/*
 * Builds the settings screen's scrolling list. Invoking it with a LazyListScope adds seven items
 * in a fixed order: the header, the server, connection and interface sections, the logout header,
 * a logout button and the footer. The shared state holders and the view model are handed on to the
 * section composables. The button only sets showLogoutDialog to true, so showing the dialog and
 * logging out are left to whatever observes that flag.
 */
package com.market.pro.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.market.pro.ui.theme.redColor
import com.market.pro.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing Function1<LazyListScope, Unit> lets an instance be passed where a LazyListScope.()
 * -> Unit content lambda is expected.
 */
internal class SettingsLazyListContent(
    private val url: MutableState<String>,
    private val serverUrl: State<String>,
    private val viewModel: MainViewModel,
    private val userName: State<String>,
    private val compact: State<Boolean>,
    private val scope: CoroutineScope,
    private val showAmounts: State<Boolean>,
    private val biometric: State<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
  override fun invoke(lazyListScope: LazyListScope) {
    lazyListScope.item { SettingsHeader() }
    lazyListScope.item { ServerSettingsSection(url, serverUrl, viewModel) }
    lazyListScope.item { ConnectionSection(viewModel, userName) }
    lazyListScope.item { InterfaceSection(compact, scope, viewModel, showAmounts, biometric) }
    lazyListScope.item { LogoutSectionHeader() }
    // Full-width red button that opens the logout confirmation dialog
    lazyListScope.item {
      Button(
        onClick = { showLogoutDialog.value = true },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = redColor)
      ) {
        LogoutButtonText()
      }
    }
    lazyListScope.item { SettingsFooter() }
  }
}
