/*
 * When invoked, stores its fixed period index into the shared period state, as a selector click
 * handler.
 */
package com.market.pro.ui.dashboard

import androidx.compose.runtime.MutableState

internal class PeriodSelectAction(
    private val index: Int,
    private val periodState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        periodState.value = index
    }
}
