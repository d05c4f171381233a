/*
 * Makes a pop-up-to step save the popped entries' state for later restore.
 */
package com.market.pro

import androidx.navigation.PopUpToBuilder

internal object BottomBarPopUpToSaveState : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.saveState = true
    }
}
