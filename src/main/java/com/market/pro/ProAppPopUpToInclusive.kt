package com.market.pro

import androidx.navigation.PopUpToBuilder

/**
 * Inclusive means the popUpTo target is removed as well, not only entries above it.
 */
internal object ProAppPopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
