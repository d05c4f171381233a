/*
 * Goes back from debtors by popping one entry off the controller's back stack.
 */
package com.market.pro

import androidx.navigation.NavHostController

internal class DebtorsBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
