/*
 * Hosts the employees screen with the shared view model and two navigation actions: back pops the
 * current entry, and the stats action opens the employee statistics destination.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.employees.EmployeesScreen
import com.market.pro.viewmodel.MainViewModel

internal class EmployeesComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        EmployeesScreen(
            viewModel,
            onBack = { navController.popBackStack() },
            onStats = { navController.navigate("employee_stats") }
        )
    }
}
