/*
 * Shows analytics for a period picked from three chips. The selection is a remembered index, 0, 1
 * or 2. Each change of the index asks the view model to load a comparison, peak hours and revenue
 * against expenses for that period. The screen then draws whatever the view model's state flows
 * hold. The comparison, peak-hour and chart cards use those loaded values. The payment and
 * top-product cards draw fixed sample figures and carry the "пример" tag. Errors and the
 * first-load spinner appear above the cards without hiding them.
 */
package com.market.pro.ui.analytics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.ComparisonData
import com.market.pro.data.models.PeakHoursResponse
import com.market.pro.ui.dashboard.RevenueExpensesChart
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.blueColor
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCurrency
import com.market.pro.viewmodel.MainViewModel
import java.util.Locale

/**
 * onBack defaults to a no-op, so the screen can be shown without a way to leave.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // The period index lives in plain remember, so it starts at 0 again whenever this composable
    // is created anew.
    val periodState = remember { mutableStateOf(0) }
    // Created once and given the state holder, so chip clicks change periodState through the same
    // setter on every recomposition.
    val setPeriod = remember { AnalyticsPeriodSetter(periodState) }
    val period = periodState.value
    // Runs on entry and on each period change, making three view model calls in this order.
    LaunchedEffect(period) {
        // Index 0 → "today", 1 → "week", any other → "month".
        viewModel.loadComparison(when (period) { 0 -> "today"; 1 -> "week"; else -> "month" })
        // Peak hours span 1, 7 or 30 days for the same indices.
        viewModel.loadPeakHours(when (period) { 0 -> 1; 1 -> 7; else -> 30 })
        // Revenue against expenses uses 7 days for both today and week, and 30 only for month.
        viewModel.loadRevenueVsExpenses(if (period == 2) 30 else 7)
    }
    val comparison by viewModel.comparison.collectAsState()
    val peak by viewModel.peakHours.collectAsState()
    val points by viewModel.revenueVsExpenses.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Аналитика", fontWeight = FontWeight.Bold) },
                navigationIcon = { AnalyticsBackIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = surface1, titleContentColor = textPrimary)
            )
        },
        containerColor = background
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().background(background).padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chip position i is the period index, so this label order must match the when
                    // mappings above.
                    listOf("Сегодня", "Неделя", "Месяц").forEachIndexed { i, label ->
                        val selected = period == i
                        Box(Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                            .background(if (selected) accent else surface1).clickable { setPeriod(i) }
                            .padding(vertical = 10.dp),
                            contentAlignment = Alignment.Center) {
                            Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                color = if (selected) Color.White else textMuted)
                        }
                    }
                }
            }
            // An error adds a line above the cards; it does not hide them.
            error?.let { item { Text(it, color = redColor, fontSize = 13.sp) } }
            // The spinner shows only while nothing is loaded yet. Once a comparison exists, later
            // reloads show no spinner and keep the old card until new data lands.
            if (loading && comparison == null) {
                item {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = accent)
                    }
                }
            }
            // No comparison means no card at all; the other cards still render.
            comparison?.let { c -> item { ComparisonCard(c) } }
            // Always shown; PeakHoursCard handles a null response itself.
            item { PeakHoursCard(peak) }
            item {
                AnalyticsCard("Выручка и расходы") {
                    // The largest revenue or expense over all points, floored at 1.0. For example,
                    // (300, 500) and (800, 200) give 800, while all zeros or an empty list give
                    // 1.0.
                    val maxVal = points.maxOfOrNull { maxOf(it.revenue, it.expenses) }?.coerceAtLeast(1.0) ?: 1.0
                    // One point or none gives a note instead of a chart, since a single point
                    // draws no line.
                    if (points.size < 2) {
                        Text("Недостаточно данных", color = textMuted, fontSize = 13.sp)
                    } else {
                        RevenueExpensesChart(points, maxVal, Modifier.fillMaxWidth().height(160.dp))
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        LegendDot(accent, "Выручка")
                        Spacer(Modifier.width(16.dp))
                        LegendDot(redColor, "Расходы")
                    }
                }
            }
            // This card and the next show fixed values, not loaded data.
            item { PaymentsCard() }
            item { TopProductsCard() }
        }
    }
}

/**
 * The sample flag adds the "пример" tag beside the title; content is laid out in the card's
 * Column.
 */
@Composable
private fun AnalyticsCard(title: String, sample: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f))
            if (sample) Text("пример", color = textMuted, fontSize = 11.sp)
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

@Composable
private fun ComparisonCard(c: ComparisonData) {
    // Shows current-period values; previous values are not shown, only the percentage change
    // against them.
    AnalyticsCard("Сравнение с прошлым периодом") {
        ChangeRow("Выручка", c.current.revenue.formattedCurrency(), c.changes.revenuePct)
        ChangeRow("Продажи", c.current.salesCount.toString(), c.changes.salesPct)
        ChangeRow("Средний чек", c.current.avgCheck.formattedCurrency(), c.changes.avgCheckPct)
        // For expenses a rise is marked bad.
        ChangeRow("Расходы", c.current.expenses.formattedCurrency(), c.changes.expensesPct, riseIsBad = true)
        ChangeRow("Прибыль", c.current.profit.formattedCurrency(), c.changes.profitPct)
    }
}

@Composable
private fun ChangeRow(label: String, value: String, pct: Int, riseIsBad: Boolean = false) {
    // Zero always counts as good. A pct of 12 is good unless riseIsBad is set, while −5 with
    // riseIsBad is good.
    val good = if (riseIsBad) pct <= 0 else pct >= 0
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textMuted, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(10.dp))
        // Non-negative values get a plus sign: 12 → "+12%", 0 → "+0%", −5 → "−5%".
        Text(if (pct >= 0) "+$pct%" else "$pct%", color = if (good) accent else redColor,
            fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun PeakHoursCard(peak: PeakHoursResponse?) {
    AnalyticsCard("Пиковые часы") {
        // A null response or a null hours list gives an empty list; sorting puts the bars in clock
        // order whatever order the server sent.
        val hours = peak?.hours.orEmpty().sortedBy { it.hour }
        if (peak == null || hours.isEmpty()) {
            Text("Нет данных", color = textMuted, fontSize = 13.sp)
        } else {
            // peakHour comes from the server; Locale.US with %02d makes 9 read "09:00".
            Text(String.format(Locale.US, "Пиковый час: %02d:00", peak.peakHour), color = accent,
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // Floored at 1, so an all-zero day does not divide by zero below.
            val max = hours.maxOf { it.salesCount }.coerceAtLeast(1)
            Row(Modifier.fillMaxWidth().height(80.dp), horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Bottom) {
                // Each bar's height is count / max, at least 0.02. With max 40, an hour with 10
                // sales fills 0.25 of 80 dp, or 20 dp, and an hour with 0 still shows a 1.6 dp
                // sliver.
                hours.forEach { h ->
                    Box(Modifier.weight(1f).fillMaxHeight((h.salesCount.toFloat() / max).coerceAtLeast(0.02f))
                        .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                        .background(if (h.hour == peak.peakHour) accent else accent.copy(alpha = 0.35f)))
                }
            }
            Spacer(Modifier.height(4.dp))
            // The end labels show the first and last hours present after sorting, not a fixed
            // 00:00 to 23:00.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(String.format(Locale.US, "%02d:00", hours.first().hour), color = textMuted, fontSize = 11.sp)
                Text(String.format(Locale.US, "%02d:00", hours.last().hour), color = textMuted, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Emits three siblings without its own Row, so the caller must place it inside a Row for the dot
 * and label to sit side by side.
 */
@Composable
private fun LegendDot(color: Color, label: String) {
    Box(Modifier.size(10.dp).clip(RoundedCornerShape(5.dp)).background(color))
    Spacer(Modifier.width(6.dp))
    Text(label, color = textMuted, fontSize = 12.sp)
}

@Composable
private fun PaymentsCard() {
    // Fixed sample shares, not loaded from the view model.
    val payments = listOf(
        MockPayment("Наличные", Icons.Filled.Payments, accent, 62),
        MockPayment("Карта", Icons.Filled.CreditCard, blueColor, 38)
    )
    AnalyticsCard("Способы оплаты", sample = true) {
        payments.forEach { p ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(p.icon, null, Modifier.size(20.dp), tint = p.color)
                Spacer(Modifier.width(10.dp))
                Text(p.label, color = textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                Text("${p.pct} %", color = p.color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(border)) {
                // The percentage is clamped to 0..100 and becomes a width fraction, so 62 fills
                // 0.62 of the track.
                Box(Modifier.fillMaxWidth(p.pct.coerceIn(0, 100) / 100f).height(6.dp)
                    .clip(RoundedCornerShape(3.dp)).background(p.color))
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

@Composable
private fun TopProductsCard() {
    // Fixed sample rows, shown with the sample tag.
    val products = listOf(
        MockTopProduct("Хлеб", "120 шт", 600.0),
        MockTopProduct("Молоко 1 л", "85 шт", 935.0),
        MockTopProduct("Сахар 1 кг", "40 шт", 520.0)
    )
    AnalyticsCard("Топ товары", sample = true) {
        products.forEachIndexed { i, p ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(26.dp).clip(RoundedCornerShape(13.dp)).background(surface2),
                    contentAlignment = Alignment.Center) {
                    // The rank shown is the list index plus one, so the first row reads 1.
                    Text("${i + 1}", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(p.name, color = textPrimary, fontSize = 14.sp)
                    Text(p.count, color = textMuted, fontSize = 12.sp)
                }
                Text(p.revenue.formattedCurrency(), color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
