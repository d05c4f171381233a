/*
 * Bundles a label, icon, color and integer pct into one value-equal data object.
 */
package com.market.pro.ui.analytics

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class MockPayment(val label: String, val icon: ImageVector, val color: Color, val pct: Int)
