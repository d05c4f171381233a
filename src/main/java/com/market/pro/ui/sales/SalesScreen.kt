/*
 * Sales tab: a period switch, two summary tiles, an error line and a list of sales, with a bottom
 * sheet for one sale's details. The period index yields a from/to pair of yyyy-MM-dd strings that
 * a keyed effect passes to loadSales; the list, detail, loading flag and error arrive through the
 * view model's flows. Tapping a row stores its id and calls loadSaleDetail; the sheet is composed
 * while that id is set and shows a detail only once its id matches. methodLabel and statusLabel
 * turn raw model codes into Russian text, and status into a colour as well.
 */
package com.market.pro.ui.sales

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.Sale
import com.market.pro.data.models.SaleDetail
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.divider
import com.market.pro.ui.theme.goldColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCurrency
import com.market.pro.util.formattedQty
import com.market.pro.util.shortDate
import com.market.pro.util.timeStringHHmm
import com.market.pro.viewmodel.MainViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Maps a payment method code to its label; an unknown code is returned unchanged, so it still
 * shows as text.
 */
private fun methodLabel(m: String): String = when (m) {
    "cash" -> "Наличные"
    "card" -> "Карта"
    else -> m
}

/**
 * Returns the label and its colour together: paid in accent, debt in red, any other code as raw
 * text in the muted colour.
 */
private fun statusLabel(s: String): Pair<String, Color> = when (s) {
    "completed" -> "Оплачено" to accent
    "debt" -> "В долг" to redColor
    else -> s to textMuted
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesScreen(viewModel: MainViewModel) {
    var period by remember { mutableStateOf(0) } // 0=today 1=7d 2=30d
    // Id of the sale whose sheet is open; null means no sheet is shown.
    var selectedId by remember { mutableStateOf<Int?>(null) }
    val sales by viewModel.sales.collectAsState()
    val detail by viewModel.saleDetail.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    // The yyyy-MM-dd pattern gives the date strings loadSales receives.
    val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val today = LocalDate.now()
    // Both ends included: 7 days are today-6..today, a month today-29..today.
    val from = when (period) { 0 -> today; 1 -> today.minusDays(6); else -> today.minusDays(29) }.format(fmt)
    val to = today.format(fmt)
    // Keyed on period only: the first composition loads today, and each chip tap loads the new
    // range.
    LaunchedEffect(period) { viewModel.loadSales(from, to) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Продажи") },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = surface1, titleContentColor = textPrimary)
            )
        },
        containerColor = background
    ) { padding ->
        Column(Modifier.fillMaxSize().background(background).padding(padding)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                listOf("Сегодня", "7 дней", "Месяц").forEachIndexed { i, label ->
                    val selected = period == i
                    Box(
                        Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                            .background(if (selected) accent else surface1).clickable { period = i }
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                            color = if (selected) Color.White else textMuted)
                    }
                }
            }
            // Both tiles cover the whole loaded list, e.g. sales of 120 and 80 show 2 receipts and
            // the formatted 200.
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SummaryTile("Чеков", "${sales.size}", textPrimary, Modifier.weight(1f))
                SummaryTile("Сумма", sales.sumOf { it.totalAmount }.formattedCurrency(), accent, Modifier.weight(1f))
            }
            error?.let {
                Text(it, color = redColor, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
            }
            when {
                // The spinner only replaces an empty list; during a reload the previous sales stay
                // visible.
                loading && sales.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accent) }
                sales.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Text("Продаж нет", color = textMuted, fontSize = 15.sp)
                    }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(sales) { sale ->
                        SaleRow(sale, showDate = period > 0) {
                            // The id is set before the load is requested, so the sheet opens at
                            // once, before the detail arrives.
                            selectedId = sale.id
                            viewModel.loadSaleDetail(sale.id)
                        }
                    }
                }
            }
        }
    }

    // takeIf drops a detail whose id differs, so data left from a previously opened sale never
    // appears under a new id; dismissing clears selectedId, which removes the sheet from
    // composition.
    selectedId?.let { id ->
        SaleDetailSheet(id, detail?.takeIf { it.id == id }, loading) { selectedId = null }
    }
}

/**
 * The caller passes weight through modifier, so the two tiles split the row evenly.
 */
@Composable
private fun SummaryTile(label: String, value: String, color: Color, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(surface1).padding(12.dp)) {
        Text(label, color = textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Text(value, color = color, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SaleRow(sale: Sale, showDate: Boolean, onClick: () -> Unit) {
    val (status, statusColor) = statusLabel(sale.paymentStatus)
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1)
            .clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            val time = timeStringHHmm(sale.createdAt)
            Text(if (showDate) "${shortDate(sale.createdAt)} $time" else time,
                color = textMuted, fontSize = 12.sp)
            // A sale with no employee name shows a dash in its place.
            Text("${methodLabel(sale.paymentMethod)} · ${sale.employeeName ?: "—"}",
                color = textPrimary, fontSize = 14.sp)
            // The customer line appears only when the name is non-null and not blank.
            sale.customerName?.takeIf { it.isNotBlank() }?.let { Text(it, color = textMuted, fontSize = 12.sp) }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text(sale.totalAmount.formattedCurrency(), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(status, color = statusColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SaleDetailSheet(id: Int, detail: SaleDetail?, loading: Boolean, onDismiss: () -> Unit) {
    // skipPartiallyExpanded opens the sheet fully at once; the column scrolls so long item lists
    // still fit.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = surface1) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Чек №$id", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            when {
                // The spinner shows only while no matching detail exists and loading is flagged;
                // with no detail and no loading, the sheet says there is no data.
                detail == null && loading ->
                    Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
                        CircularProgressIndicator(color = accent)
                    }
                detail == null -> Text("Нет данных", color = textMuted, fontSize = 14.sp)
                else -> {
                    // listOfNotNull drops a missing employee or customer, so no empty segment
                    // appears between separators: date · employee when there is no customer.
                    Text(
                        listOfNotNull(
                            "${shortDate(detail.createdAt)} ${timeStringHHmm(detail.createdAt)}",
                            detail.employeeName, detail.customerName
                        ).joinToString(" · "),
                        color = textMuted, fontSize = 13.sp
                    )
                    detail.items.forEach { item ->
                        Column(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(surface2)
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            Text(item.productName, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            // Each line reads quantity × price = total, with total taken from the
                            // item rather than multiplied here.
                            Text(
                                "${item.quantity.formattedQty()} × ${item.price.formattedCurrency()} = ${item.total.formattedCurrency()}",
                                color = textMuted, fontSize = 13.sp
                            )
                        }
                    }
                    HorizontalDivider(color = divider)
                    DetailLine("Итого", detail.totalAmount.formattedCurrency(), textPrimary)
                    DetailLine("Скидка", detail.discount.formattedCurrency(), textMuted)
                    // The paid amount is shown with the first payment method; a second method gets
                    // its own line below.
                    DetailLine("Оплачено", "${detail.paidAmount.formattedCurrency()} (${methodLabel(detail.paymentMethod)})", accent)
                    // Only for a non-blank second method; amountMethod2 is shown after its label.
                    detail.paymentMethod2?.takeIf { it.isNotBlank() }?.let { m ->
                        DetailLine("Вторая оплата", "${methodLabel(m)}: ${detail.amountMethod2.formattedCurrency()}", textPrimary)
                    }
                    // Shown when either count or total is above zero, so a count of 0 with a
                    // nonzero sum still appears.
                    if (detail.returnsCount > 0 || detail.returnsTotalAmount > 0) {
                        DetailLine("Возвраты", "${detail.returnsCount} шт · ${detail.returnsTotalAmount.formattedCurrency()}", redColor)
                    }
                    // Shown when either bonus figure is above zero, e.g. used 0 and earned 15
                    // still gives a line with both numbers.
                    if (detail.bonusUsed > 0 || detail.bonusEarned > 0) {
                        DetailLine(
                            "Бонусы",
                            "списано ${detail.bonusUsed.formattedCurrency()} · начислено ${detail.bonusEarned.formattedCurrency()}",
                            goldColor
                        )
                    }
                }
            }
        }
    }
}

/**
 * The label takes the free width, pushing the coloured value to the right edge.
 */
@Composable
private fun DetailLine(label: String, value: String, color: Color) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = textMuted, fontSize = 14.sp)
        Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
