/*
 * Pairs a name with a count held as text and a Double revenue.
 */
package com.market.pro.ui.analytics

internal data class MockTopProduct(val name: String, val count: String, val revenue: Double)
