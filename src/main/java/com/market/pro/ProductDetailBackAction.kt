/*
 * Goes back from product detail by popping one entry off the controller's back stack.
 */
package com.market.pro

import androidx.navigation.NavHostController

internal class ProductDetailBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
