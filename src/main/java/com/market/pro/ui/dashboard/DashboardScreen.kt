package com.market.pro.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.CashierDetailResponse
import com.market.pro.data.models.CashierStat
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.blueColor
import com.market.pro.ui.theme.goldColor
import com.market.pro.ui.theme.orangeColor
import com.market.pro.ui.theme.purpleColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.tealColor
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.first10
import com.market.pro.util.formattedCurrency
import com.market.pro.util.formattedQty
import com.market.pro.util.timeStringHHmm
import com.market.pro.viewmodel.MainViewModel
import kotlinx.coroutines.flow.StateFlow
import java.time.LocalDate
import java.time.LocalTime

private fun greeting(hour: Int): String = when (hour) {
    in 5..11 -> "Доброе утро"
    in 12..16 -> "Добрый день"
    in 17..22 -> "Добрый вечер"
    else -> "Доброй ночи"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(viewModel: MainViewModel) {
    LaunchedEffect(Unit) { viewModel.loadDashboard() }
    // The export action reads these State objects when it runs, so they are kept whole.
    val dashboardState = viewModel.dashboard.collectAsState()
    val salesByDayState = viewModel.salesByDay.collectAsState()
    val dashboard = dashboardState.value
    val revenueVsExpenses by viewModel.revenueVsExpenses.collectAsState()
    val cashierDetail by viewModel.cashierDetail.collectAsState()
    val userName by viewModel.userName.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val pending by viewModel.pendingAction.collectAsState()
    val showAmounts by viewModel.settings.showAmounts.collectAsState(true)
    val compact by viewModel.settings.compactMode.collectAsState(false)

    var showExport by remember { mutableStateOf(false) }
    var cashier by remember { mutableStateOf<CashierStat?>(null) }
    val period = remember { mutableStateOf(0) }
    val generating = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The "export_pdf" quick action opens the export sheet once.
    LaunchedEffect(pending) {
        if (pending == "export_pdf") {
            showExport = true
            viewModel.pendingAction.value = null
        }
    }

    val money: (Double) -> String = { if (showAmounts) it.formattedCurrency() else "•••" }
    val gap = if (compact) 8.dp else 12.dp
    val pad = if (compact) 10.dp else 14.dp
    // salesByDay may hold a longer period after an export; the chart keeps the last 7 days.
    val weekStart = LocalDate.now().minusDays(6).toString()
    val last7 = salesByDayState.value.filter { first10(it.date) >= weekStart }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Обзор") },
                actions = {
                    IconButton(onClick = { showExport = true }) {
                        Icon(Icons.Filled.PictureAsPdf, contentDescription = "Экспорт PDF")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1, titleContentColor = textPrimary,
                    actionIconContentColor = textPrimary
                )
            )
        },
        containerColor = background
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().background(background).padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(gap)
        ) {
            item {
                Column {
                    Text(greeting(LocalTime.now().hour), color = textMuted, fontSize = 14.sp)
                    if (userName.isNotBlank()) {
                        Text(userName, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            error?.let { item { Text(it, color = redColor, fontSize = 14.sp) } }
            if (loading && dashboard == null) {
                item {
                    Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
                        CircularProgressIndicator(color = accent)
                    }
                }
            }
            dashboard?.let { d ->
                val rows = listOf(
                    Triple("Выручка", money(d.revenue), accent) to Triple("Получено", money(d.received), blueColor),
                    Triple("В долг", money(d.debt), orangeColor) to
                        Triple("Долги клиентов", money(d.customerDebt), redColor),
                    Triple("Продаж", "${d.salesCount}", purpleColor) to Triple("Прибыль", money(d.profit), tealColor),
                    Triple("Возвраты", "${money(d.returnsTotal)} · ${d.returnsCount} шт", redColor) to
                        Triple("Погашения долгов", money(d.debtPayments), goldColor)
                )
                rows.forEach { (left, right) ->
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                            StatCard(left.first, left.second, left.third, pad, Modifier.weight(1f))
                            StatCard(right.first, right.second, right.third, pad, Modifier.weight(1f))
                        }
                    }
                }
                if (d.cashierStats.isNotEmpty()) {
                    item {
                        SectionCard("Кассиры сегодня", pad) {
                            d.cashierStats.forEach { stat ->
                                Row(
                                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                                        .clickable {
                                            cashier = stat
                                            viewModel.loadCashierDetail(stat.id)
                                        }
                                        .padding(vertical = if (compact) 6.dp else 10.dp, horizontal = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(Modifier.weight(1f)) {
                                        Text(stat.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                                        Text("${stat.salesCount} продаж", color = textMuted, fontSize = 12.sp)
                                    }
                                    Text(money(stat.revenue), color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
            item {
                SectionCard("Продажи за 7 дней", pad) {
                    WeekBarChart(
                        last7, (last7.maxOfOrNull { it.amount } ?: 0.0).coerceAtLeast(1.0),
                        Modifier.fillMaxWidth().height(if (compact) 110.dp else 140.dp)
                    )
                }
            }
            item {
                SectionCard("Выручка и расходы", pad) {
                    RevenueExpensesChart(
                        revenueVsExpenses,
                        (revenueVsExpenses.maxOfOrNull { maxOf(it.revenue, it.expenses) } ?: 0.0).coerceAtLeast(1.0),
                        Modifier.fillMaxWidth().height(if (compact) 110.dp else 140.dp)
                    )
                }
            }
        }
    }

    cashier?.let { stat ->
        CashierSheet(stat, cashierDetail, loading, money) { cashier = null }
    }

    if (showExport) {
        ExportSheet(
            viewModel, period, generating,
            onExport = ExportReportAction(
                scope = scope, viewModel = viewModel, context = context,
                onDismiss = { showExport = false }, generatingState = generating,
                dashboardState = dashboardState, periodState = period,
                expensesState = viewModel.expenses.live(), salesByDayState = viewModel.salesByDay.live()
            ),
            onDismiss = { showExport = false }
        )
    }
}

@Composable
private fun StatCard(label: String, value: String, color: Color, pad: Dp, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(surface1).padding(pad)) {
        Text(label, color = textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Text(value, color = color, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SectionCard(title: String, pad: Dp, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1).padding(pad)) {
        Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))
        content()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CashierSheet(
    stat: CashierStat, detail: CashierDetailResponse?, loading: Boolean,
    money: (Double) -> String, onDismiss: () -> Unit
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = surface1) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(stat.name, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("Продажи за сегодня", color = textMuted, fontSize = 13.sp)
            when {
                detail == null && loading ->
                    Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
                        CircularProgressIndicator(color = accent)
                    }
                detail == null -> Text("Нет данных", color = textMuted, fontSize = 14.sp)
                else -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SheetTile("Сумма продаж", money(detail.revenue), Modifier.weight(1f))
                        SheetTile("Чеков", "${detail.salesCount}", Modifier.weight(1f))
                        SheetTile("Средний чек", money(detail.avgCheck), Modifier.weight(1f))
                    }
                    if (detail.topProducts.isNotEmpty()) {
                        Text("Топ товары", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        detail.topProducts.forEach { p ->
                            Row {
                                Text(p.name, Modifier.weight(1f), color = textPrimary, fontSize = 14.sp)
                                Text(p.qty.formattedQty(), color = textMuted, fontSize = 14.sp)
                            }
                        }
                    }
                    Text("Чеки", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    if (detail.sales.isEmpty()) Text("Продаж нет", color = textMuted, fontSize = 14.sp)
                    detail.sales.forEach { s ->
                        Row(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(surface2)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(timeStringHHmm(s.time), color = textMuted, fontSize = 13.sp)
                            Spacer(Modifier.width(12.dp))
                            Text("№${s.id}", Modifier.weight(1f), color = textPrimary, fontSize = 14.sp)
                            Text(money(s.total), color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SheetTile(label: String, value: String, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(surface2).padding(10.dp)) {
        Text(label, color = textMuted, fontSize = 11.sp)
        Spacer(Modifier.height(4.dp))
        Text(value, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The export reads the lists right after loading them, before the screen recomposes, so it is
 * given live views of the view model's values rather than composition snapshots.
 */
private fun <T> StateFlow<T>.live(): State<T> = object : State<T> {
    override val value: T get() = this@live.value
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExportSheet(
    viewModel: MainViewModel, period: MutableState<Int>, generating: MutableState<Boolean>,
    onExport: () -> Unit, onDismiss: () -> Unit
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val exportContent = remember { ExportButtonContent(generating) }
    // A multi-day report needs that period's sales by day, so they are loaded when it is chosen.
    LaunchedEffect(period.value) {
        val today = LocalDate.now()
        if (period.value > 0) {
            val from = if (period.value == 1) today.minusDays(6) else today.minusDays(29)
            viewModel.loadSalesByDay(from.toString(), today.toString())
        }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = surface1) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Отчёт в PDF", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("Сегодня", "7 дней", "Месяц").forEachIndexed { i, label ->
                    FilterChip(
                        selected = period.value == i, onClick = PeriodSelectAction(i, period),
                        label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = accent, selectedLabelColor = Color.White,
                            labelColor = textMuted
                        )
                    )
                }
            }
            Button(
                onClick = onExport, enabled = !generating.value,
                modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = accent, contentColor = Color.White,
                    disabledContainerColor = accent.copy(alpha = 0.6f), disabledContentColor = Color.White
                )
            ) { exportContent(this) }
        }
    }
}
