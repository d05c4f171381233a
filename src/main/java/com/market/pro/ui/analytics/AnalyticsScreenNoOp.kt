/*
 * A shared callback that does nothing, for handlers needing no action.
 */
package com.market.pro.ui.analytics

internal object AnalyticsScreenNoOp : () -> Unit {
    override fun invoke() {}
}
