/*
 * Draws the revenue and expenses series as two rounded polylines on a single canvas, with revenue
 * in the accent color and expenses in red. A local helper turns one series into a Path, and a
 * selector lambda picks the value it plots. Both paths use the same horizontal step and the same
 * maxVal, so the two lines share one scale.
 */
package com.market.pro.ui.dashboard

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.market.pro.data.models.DayRevenueExpenses
import com.market.pro.ui.theme.Accent
import com.market.pro.ui.theme.RedColor

@Composable
fun RevenueExpensesChart(points: List<DayRevenueExpenses>, maxVal: Double, modifier: Modifier) {
    // Points are spaced stepX apart from x = 0; the first point starts the path and each later
    // point extends it.
    fun pathFor(
        pts: List<DayRevenueExpenses>,
        stepX: Float,
        canvas: DrawScope,
        sel: (DayRevenueExpenses) -> Double,
    ) = Path().apply {
        pts.forEachIndexed { i, dre ->
            val x = i * stepX
            // Canvas y grows downward, so values are measured up from the bottom edge.
            val y =
                canvas.size.height - ((sel(dre) / maxVal).toFloat() * canvas.size.height)
            if (i == 0) moveTo(x, y) else lineTo(x, y)
        }
    }

    Canvas(modifier) {
        // With fewer than two points no line can be drawn, and stepX would divide by zero.
        if (points.size < 2) return@Canvas
        // For example, 5 points on a 400px width give stepX = 100, so the last point lands on the
        // right edge at x = 400.
        val stepX = size.width / (points.size - 1)

        drawPath(
            pathFor(points, stepX, this) { it.revenue },
            color = Accent,
            style = Stroke(
                width = 3.dp.toPx(),
                cap = StrokeCap.Round,
            ),
        )

        drawPath(
            pathFor(points, stepX, this) { it.expenses },
            color = RedColor,
            style = Stroke(
                width = 3.dp.toPx(),
                cap = StrokeCap.Round,
            ),
        )
    }
}
