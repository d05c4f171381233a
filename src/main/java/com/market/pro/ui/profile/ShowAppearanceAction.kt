/*
 * A no-argument callback that only sets showAppearance to true.
 */
package com.market.pro.ui.profile

import androidx.compose.runtime.MutableState

internal class ShowAppearanceAction(
    private val showAppearance: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showAppearance.value = true
    }
}
