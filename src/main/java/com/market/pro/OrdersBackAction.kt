package com.market.pro

import androidx.navigation.NavHostController

/**
 * Leaves orders by popping one back-stack entry.
 */
internal class OrdersBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
