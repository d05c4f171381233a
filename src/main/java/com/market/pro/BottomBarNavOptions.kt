/*
 * Configures a navigation call to pop back to the graph's start destination while saving the
 * popped entries' state.
 */
package com.market.pro

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

internal class BottomBarNavOptions(
    private val navController: NavHostController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // findStartDestination follows nested graphs down to the real start, so the same root
        // stays at the bottom whichever graph holds it.
        navigate.popUpTo(
            navController.graph.findStartDestination().id,
            BottomBarPopUpToSaveState,
        )
        // Together these keep one copy of a tab on top and bring back its saved state.
        navigate.launchSingleTop = true
        navigate.restoreState = true
    }
}
