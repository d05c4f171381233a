/*
 * Wraps the returns screen for navigation, passing the shared view model and popping the host's
 * back stack when the screen's back action fires.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.returns.ReturnsScreen
import com.market.pro.viewmodel.MainViewModel

internal class ReturnsComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        ReturnsScreen(
            viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
