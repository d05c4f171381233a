/*
 * Renders the login destination in the nav host's composable signature. The login screen gets only
 * the shared view model, so this route wires in no back action.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.market.pro.ui.auth.LoginScreen
import com.market.pro.viewmodel.MainViewModel

internal class LoginRoute(
    private val viewModel: MainViewModel,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(viewModel)
    }
}
