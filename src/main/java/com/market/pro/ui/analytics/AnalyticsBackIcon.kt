/*
 * Draws a 24dp back-arrow icon with the theme's primary text tint that calls onBack on each tap;
 * "Назад" is its accessibility description.
 */
package com.market.pro.ui.analytics

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.market.pro.ui.theme.TextPrimary

@Composable
internal fun AnalyticsBackIcon(onBack: () -> Unit) {
    // Padding comes before clickable in the chain, so the 12dp start inset stays outside the tap
    // area.
    Icon(
        Icons.Filled.ArrowBack,
        "Назад",
        tint = TextPrimary,
        modifier = Modifier
            .padding(start = 12.dp)
            .size(24.dp)
            .clickable { onBack() }
    )
}
