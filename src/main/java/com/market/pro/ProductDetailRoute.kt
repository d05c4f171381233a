/*
 * Renders one product's detail. It reads the id argument from the back-stack entry, looks that id
 * up in the view model's product list, and either shows the detail screen or leaves.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.savedstate.read
import com.market.pro.ui.products.ProductDetailScreen
import com.market.pro.viewmodel.MainViewModel

internal class ProductDetailRoute(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Without an arguments bundle the id becomes 0, which then matches only a product whose id
        // is 0.
        val productId = entry.arguments?.read { getInt("id") } ?: 0
        // collectAsState subscribes during composition, so any change to the list recomposes and
        // repeats this lookup.
        val product =
            viewModel.products.collectAsState().value
                .find { it.id == productId }
        if (product != null) {
            ProductDetailScreen(product, ProductDetailBackAction(navController))
        } else {
            // No product with this id: leave the screen, once, outside composition
            LaunchedEffect(productId) { navController.popBackStack() }
        }
    }
}
