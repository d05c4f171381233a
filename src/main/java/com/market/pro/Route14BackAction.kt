package com.market.pro

import androidx.navigation.NavHostController

/**
 * Back handler that pops one entry off the back stack.
 */
internal class Route14BackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
