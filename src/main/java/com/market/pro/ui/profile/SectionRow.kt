/*
 * Bundles a title, a Compose icon and colour, and the click callback that goes with them.
 */
package com.market.pro.ui.profile

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class SectionRow(val title: String, val icon: ImageVector, val color: Color, val onClick: () -> Unit)
