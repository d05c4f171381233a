/*
 * Navigates to the given screen's route with the bottom-bar options, built on this same
 * controller.
 */
package com.market.pro

import androidx.navigation.NavHostController

internal class BottomBarNavigateAction(
    private val navController: NavHostController,
    private val screen: Screen,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(screen.route, BottomBarNavOptions(navController))
    }
}
