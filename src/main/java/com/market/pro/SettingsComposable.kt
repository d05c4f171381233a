/*
 * Renders the settings screen with the shared view model; its back action pops the current entry
 * off the host navigation controller's stack.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.settings.SettingsScreen
import com.market.pro.viewmodel.MainViewModel

internal class SettingsComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        SettingsScreen(
            viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
