/*
 * Makes a pop-up-to step also remove the target entry itself.
 */
package com.market.pro

import androidx.navigation.PopUpToBuilder

internal object LoginPopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
