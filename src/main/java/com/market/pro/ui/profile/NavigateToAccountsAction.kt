/*
 * Callback object that always sends the fixed route "accounts" to its navigation lambda.
 */
package com.market.pro.ui.profile

internal class NavigateToAccountsAction(
    private val onNavigate: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = onNavigate("accounts")
}
