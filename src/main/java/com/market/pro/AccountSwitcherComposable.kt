/*
 * Wraps the account switcher screen as a navigation destination. It hands the screen the shared
 * view model and wires its back action to pop the host's back stack.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.accounts.AccountSwitcherScreen
import com.market.pro.viewmodel.MainViewModel

internal class AccountSwitcherComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        AccountSwitcherScreen(
            viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
