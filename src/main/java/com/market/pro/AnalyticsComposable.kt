/*
 * Renders the analytics screen for a navigation destination, passing the shared view model and
 * making its back action return to the previous destination on the host.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.analytics.AnalyticsScreen
import com.market.pro.viewmodel.MainViewModel

internal class AnalyticsComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        AnalyticsScreen(
            viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
