package com.market.pro.ui.analytics

import androidx.compose.runtime.MutableState

// Writes the selected period into the screen's period state.
internal class AnalyticsPeriodSetter(
    private val periodState: MutableState<Int>,
) : (Int) -> Unit {
    /**
     * Any Int is stored as given, with no range check here.
     */
    override fun invoke(period: Int) {
        periodState.value = period
    }
}
