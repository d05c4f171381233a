/*
 * Goes back from suppliers by popping one entry off the controller's back stack.
 */
package com.market.pro

import androidx.navigation.NavHostController

internal class SuppliersBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
