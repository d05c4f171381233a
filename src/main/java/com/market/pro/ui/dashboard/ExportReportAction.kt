/*
 * Builds and shares a PDF report for the dashboard period the user chose. Invoking the action
 * launches a coroutine that raises the shared generating flag and derives a label and date span
 * from the period index. It asks the view model for that span's expenses and suspends until the
 * loading flag clears. It then builds PdfReportData from the dashboard, expense and daily-sales
 * states, writes the file and opens the share flow. Finally it clears the flag and closes the
 * sheet.
 */
package com.market.pro.ui.dashboard

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.market.pro.data.models.CompanyExpense
import com.market.pro.data.models.DashboardData
import com.market.pro.data.models.DaySales
import com.market.pro.service.PdfReportData
import com.market.pro.service.PdfReportService
import com.market.pro.viewmodel.MainViewModel

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class ExportReportAction(
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val generatingState: MutableState<Boolean>,
    private val dashboardState: State<DashboardData?>,
    private val periodState: MutableState<Int>,
    private val expensesState: State<List<CompanyExpense>>,
    private val salesByDayState: State<List<DaySales>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            generatingState.value = true
            val d = dashboardState.value
            val today = LocalDate.now()
            val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            // Index 0 means today only, 1 means seven days and any other value thirty days. The
            // start is one less than the day count before today, so the span includes today: 6
            // days back plus today gives 7.
            val (label, range, from) = when (periodState.value) {
                0 -> Triple("Сегодня", today.format(fmt), today)
                1 -> Triple("За 7 дней", "${today.minusDays(6).format(fmt)} — ${today.format(fmt)}", today.minusDays(6))
                else -> Triple("За месяц", "${today.minusDays(29).format(fmt)} — ${today.format(fmt)}", today.minusDays(29))
            }
            viewModel.loadExpenses(from.format(fmt), today.format(fmt))
            // The sheet loads the period's sales by day when the period changes; wait for it too.
            viewModel.isLoading.first { !it }
            val data = PdfReportData(
                period = label, dateRange = if (periodState.value == 0) today.format(fmt) else range,
                revenue = d?.revenue ?: 0.0, salesCount = d?.salesCount ?: 0,
                profit = d?.profit ?: 0.0,
                expenses = expensesState.value.sumOf { it.amount },
                avgCheck = if ((d?.salesCount ?: 0) > 0) d!!.revenue / d.salesCount else 0.0,
                cashiers = d?.cashierStats ?: emptyList(), expenseItems = expensesState.value,
                // Daily breakdown is only included for multi-day periods
                salesByDay = if (periodState.value > 0) salesByDayState.value else emptyList()
            )
            val pdfFile = PdfReportService.generate(context, data)
            PdfReportService.share(context, pdfFile)
            generatingState.value = false
            onDismiss()
        }
    }
}
