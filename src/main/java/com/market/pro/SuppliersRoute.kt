/*
 * Renders the suppliers destination in the nav host's composable signature. It draws the suppliers
 * screen with the shared view model and a back action that pops the current entry off this same
 * controller.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.suppliers.SuppliersScreen
import com.market.pro.viewmodel.MainViewModel

internal class SuppliersRoute(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SuppliersScreen(viewModel, SuppliersBackAction(navController))
    }
}
