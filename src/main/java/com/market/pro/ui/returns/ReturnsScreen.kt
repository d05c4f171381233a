/*
 * Shows sale returns for a chosen period: a three-way period switch, a summary card with count and
 * total, an error line and a scrolling list of return cards. The selected period index drives an
 * effect that asks the view model to load returns for a date range; the list, loading flag and
 * error come back through the view model's flows and are drawn as they change. ReturnRow turns one
 * SaleReturn into a card with receipt, amounts, reason, method, items, date and employee.
 */
package com.market.pro.ui.returns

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.SaleReturn
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.divider
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCurrency
import com.market.pro.util.formattedQty
import com.market.pro.util.shortDate
import com.market.pro.util.timeStringHHmm
import com.market.pro.viewmodel.MainViewModel
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReturnsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // Index into the three chips below; starting at 0 means the screen first loads today's
    // returns.
    var period by remember { mutableStateOf(0) } // 0=today 1=7d 2=30d
    // Keyed on period: it runs on the first composition and again whenever a chip changes the
    // index, restarting the effect for the new key.
    LaunchedEffect(period) {
        val today = LocalDate.now()
        // Both ends count: for 7 days from is today minus 6, for the month today minus 29, so
        // period 1 covers seven calendar days including today. LocalDate.toString gives ISO
        // yyyy-MM-dd text.
        val from = when (period) { 0 -> today; 1 -> today.minusDays(6); else -> today.minusDays(29) }
        viewModel.loadReturns(from.toString(), today.toString())
    }
    val returns by viewModel.returns.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Возвраты", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1, titleContentColor = textPrimary,
                    navigationIconContentColor = textPrimary)
            )
        },
        containerColor = background
    ) { pad ->
        Column(Modifier.fillMaxSize().background(background).padding(pad)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("Сегодня", "7 дней", "Месяц").forEachIndexed { i, label ->
                    val selected = period == i
                    Box(Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                        .background(if (selected) accent else surface1).clickable { period = i }
                        .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center) {
                        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                            color = if (selected) Color.White else textMuted)
                    }
                }
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(14.dp))
                .background(surface1).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Возвратов", color = textMuted, fontSize = 12.sp)
                    // Count and sum cover whatever list is held now, e.g. returns of 150 and 50
                    // show 2 and the formatted 200.
                    Text("${returns.size}", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }
                Box(Modifier.width(1.dp).height(40.dp).background(divider))
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Сумма", color = textMuted, fontSize = 12.sp)
                    Text(returns.sumOf { it.totalAmount }.formattedCurrency(), color = redColor,
                        fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }
            // An error, if any, is shown above the list or placeholder, so results already loaded
            // stay visible with it.
            error?.let { Text(it, color = redColor, fontSize = 13.sp, modifier = Modifier.padding(16.dp)) }
            when {
                // The spinner only replaces an empty list; while a new period loads, the previous
                // list stays on screen until the flow delivers the new one.
                loading && returns.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accent) }
                // Shown when nothing is loading and the list is empty, including when an error
                // line sits above it.
                returns.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Возвратов нет", color = textMuted) }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // items() gets no key here, so rows are tracked by position in the list.
                    items(returns) { r -> ReturnRow(r) }
                }
            }
        }
    }
}

/**
 * One return card; optional parts such as reason, item lines and employee are skipped when blank
 * or empty.
 */
@Composable
private fun ReturnRow(r: SaleReturn) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Чек №${r.saleId}", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text("Сумма чека: ${r.saleTotal.formattedCurrency()}", color = textMuted, fontSize = 12.sp)
            }
            // A minus sign character prefixes the amount to mark money going back to the customer.
            Text("−${r.totalAmount.formattedCurrency()}", color = redColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        if (r.reason.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text("Причина: ${r.reason}", color = textPrimary, fontSize = 13.sp)
        }
        // cash and card get Russian labels; any other method string is shown as it is.
        val method = when (r.returnMethod) { "cash" -> "Наличные"; "card" -> "Карта"; else -> r.returnMethod }
        Text("Способ: $method", color = textMuted, fontSize = 12.sp)
        if (r.items.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            r.items.forEach { item ->
                Row {
                    Text(item.productName, color = textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // Each item line reads quantity × unit price, e.g. 2 × 50 in their formatted
                    // forms.
                    Text("${item.quantity.formattedQty()} × ${item.price.formattedCurrency()}",
                        color = textMuted, fontSize = 13.sp)
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        Row {
            // trim() removes the joining space when either helper returns an empty string.
            Text("${shortDate(r.createdAt)} ${timeStringHHmm(r.createdAt)}".trim(), color = textMuted,
                fontSize = 11.sp, modifier = Modifier.weight(1f))
            // The employee name is left out when null or blank.
            r.employeeName?.takeIf { it.isNotBlank() }?.let { Text(it, color = textMuted, fontSize = 11.sp) }
        }
    }
}
