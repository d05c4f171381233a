/*
 * Pops the back stack through the login route, inclusive, so the next destination replaces login.
 */
package com.market.pro

import androidx.navigation.NavOptionsBuilder

internal object LoginNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo("login", LoginPopUpToInclusive)
    }
}
