/*
 * Draws one bar per day of equal width across the canvas, with 8dp gaps between bars and each
 * bar's height scaled by amount over maxVal.
 */
package com.market.pro.ui.dashboard

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp

import com.market.pro.data.models.DaySales
import com.market.pro.ui.theme.Accent

@Composable
fun WeekBarChart(last7: List<DaySales>, maxVal: Double, modifier: Modifier) {
    Canvas(modifier) {
        if (last7.isEmpty()) return@Canvas
        val barGap = 8.dp.toPx()
        // The gaps are taken out first, then the rest is split evenly: 7 bars in 356px give (356 −
        // 48) / 7 = 44px, and the width never drops below 1px.
        val barW = ((size.width - barGap * (last7.size - 1)) / last7.size).coerceAtLeast(1f)

        last7.forEachIndexed { i, day ->
            val barH = (day.amount / maxVal).toFloat() * size.height
            drawRect(
                color = Accent,
                topLeft = Offset(i * (barW + barGap), size.height - barH),
                size = Size(barW, barH),
            )
        }
    }
}
