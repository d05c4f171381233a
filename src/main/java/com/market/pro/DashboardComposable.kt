/*
 * Shows the dashboard screen with the shared view model; unlike the other wrappers it holds no
 * navigation controller, so the screen gets no back or forward callbacks.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.market.pro.ui.dashboard.DashboardScreen
import com.market.pro.viewmodel.MainViewModel

internal class DashboardComposable(
    private val viewModel: MainViewModel
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        DashboardScreen(
            viewModel
        )
    }
}
