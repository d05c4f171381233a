/*
 * Hosts the employee statistics screen, giving it the shared view model and a back action that
 * pops the top entry from the navigation controller's stack.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.employees.EmployeeStatsScreen
import com.market.pro.viewmodel.MainViewModel

internal class EmployeeStatsComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        EmployeeStatsScreen(
            viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
