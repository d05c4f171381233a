/*
 * Pops the back stack up to the destination with id 0, including it, before navigating.
 */
package com.market.pro

import androidx.navigation.NavOptionsBuilder

internal object StartDestinationNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(0, StartDestinationPopUpToInclusive)
    }
}
