/*
 * Shows the customers who owe money, with a search field, a summary of the total debt, and a
 * detail sheet for a tapped customer. DebtorsScreen asks MainViewModel to load debtors once and
 * collects its debt list and loading flag. It keeps only positive debts, sorted largest first,
 * then narrows them by the search text. Tapping a DebtorRow stores that debt in selected, which
 * opens DebtorDetailSheet, and dismissing the sheet clears selected again. Both the row and the
 * sheet take their avatar initial from firstLetter.
 */
package com.market.pro.ui.debtors

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.CustomerDebt
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.hexToColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.first10
import com.market.pro.util.formattedCompact
import com.market.pro.util.formattedCurrency
import com.market.pro.viewmodel.MainViewModel
import java.util.Locale

/**
 * Entry composable for the debtors list; onBack defaults to a no-op, so the back arrow does
 * nothing unless the caller supplies a handler.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DebtorsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // LaunchedEffect keyed on Unit runs loadDebtors once when the screen enters composition, not
    // on every recomposition; leaving and re-entering the screen triggers it again.
    LaunchedEffect(Unit) { viewModel.loadDebtors() }
    // collectAsState turns the view model's flows into Compose state, so a new debt list or
    // loading flag recomposes the screen.
    val rawDebts by viewModel.customerDebts.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    // Search text and the selected debt live in remember, so they survive recomposition but are
    // reset when the composable leaves composition or the activity is recreated.
    var search by remember { mutableStateOf("") }
    var selected by remember { mutableStateOf<CustomerDebt?>(null) }

    // Only the server's debts are shown: an empty list stays empty, never sample debtors.
    val sourceDebts = rawDebts
    // Zero and negative balances are dropped and the rest are ordered by size; for example debts
    // of 50, 0 and 120 become [120, 50].
    val list = sourceDebts
        .filter { it.totalDebt > 0 }
        .sortedByDescending { it.totalDebt }
    // Trimming means a query of only spaces counts as blank and shows every debtor, and "  Али "
    // matches like "Али".
    val q = search.trim()
    // A debtor matches on a case-insensitive name or phone substring; a null phone yields null,
    // and the == true check turns that into no match.
    val filtered = list.filter {
        q.isBlank() ||
            it.name.contains(q, ignoreCase = true) ||
            (it.phone?.contains(q, ignoreCase = true) == true)
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Должники") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1,
                    navigationIconContentColor = textPrimary,
                    titleContentColor = textPrimary))
        },
        containerColor = background
    ) { padding ->
        Column(Modifier.background(background).fillMaxSize().padding(padding)) {

            // Every keystroke writes into search, which recomputes q and filtered on the next
            // recomposition.
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                placeholder = { Text("Поиск", color = textMuted) },
                leadingIcon = { Icon(Icons.Filled.Search, null, tint = textMuted) },
                shape = RoundedCornerShape(12.dp),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                    focusedContainerColor = surface1, unfocusedContainerColor = surface1,
                    cursorColor = accent, focusedIndicatorColor = accent, unfocusedIndicatorColor = border
                )
            )

            // The summary card reads from list, not filtered, so its total and head count ignore
            // the search text.
            if (list.isNotEmpty()) {
                // The summary card is hidden entirely when nobody owes anything, so the zero-total
                // case never shows a card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(surface1)
                        .padding(16.dp)
                ) {
                    Text("Общий долг клиентов", color = textMuted, fontSize = 13.sp)
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The total is summed over every positive debt; with debts of 340 and 97
                        // the value 437.0 goes to formattedCurrency. The weight pushes the
                        // head-count badge to the right edge.
                        Text(
                            list.sumOf { it.totalDebt }.formattedCurrency(),
                            modifier = Modifier.weight(1f),
                            color = redColor, fontSize = 22.sp, fontWeight = FontWeight.Bold
                        )
                        // The badge shows list.size, the number of people with a positive debt,
                        // before any search filtering.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(surface2)
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                        ) { Text("${list.size} чел.", color = textMuted, fontSize = 13.sp) }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            when {
                // Branch order matters: the spinner appears only while loading with nothing to
                // show yet, so a reload over existing data keeps the list visible. Once loading
                // ends with no debtors, the empty message replaces it.
                loading && list.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        CircularProgressIndicator(color = accent)
                    }
                // This branch also covers a search that matches nobody, so the same "no debtors"
                // message appears even when the summary card above still shows debtors.
                filtered.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Filled.VerifiedUser, null, Modifier.size(56.dp), tint = accent)
                            Spacer(Modifier.height(12.dp))
                            Text("Должников нет", color = textPrimary, fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(4.dp))
                            Text("Все клиенты оплатили свои покупки",
                                color = textMuted, fontSize = 13.sp)
                        }
                    }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each row's click lambda captures its own debt and stores it in selected,
                        // which opens the detail sheet below.
                        items(filtered) { debt -> DebtorRow(debt) { selected = debt } }
                    }
                }
            }
        }
    }

    // The sheet is composed outside the Scaffold only while selected is non-null; its dismiss
    // callback sets selected back to null, which removes the sheet from composition.
    selected?.let { debt -> DebtorDetailSheet(debt) { selected = null } }
}

/**
 * One tappable card per debtor: an initial avatar, name and optional phone on the left, and the
 * compact amount and optional last-purchase text on the right.
 */
@Composable
internal fun DebtorRow(debt: CustomerDebt, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 42 dp box with a 21 dp corner radius is clipped into a full circle.
        Box(
            modifier = Modifier.size(42.dp).clip(RoundedCornerShape(21.dp))
                .background(hexToColor("FEE2E2")),
            contentAlignment = Alignment.Center
        ) {
            Text(debt.name.firstLetter(), color = redColor, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        // The weight lets the name column take the free width, which keeps the amount column
        // pinned to the right.
        Column(Modifier.weight(1f)) {
            Text(debt.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // The phone text and its 2 dp spacer are added only when a phone exists, so rows
            // without one stay shorter.
            debt.phone?.let { Spacer(Modifier.height(2.dp)); Text(it, color = textMuted, fontSize = 12.sp) }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // The amount uses formattedCompact with the currency word appended, while the summary
            // card and the sheet use formattedCurrency.
            Text(debt.totalDebt.formattedCompact() + " сомони",
                color = redColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The last-purchase value is passed through first10 before display and is omitted when
            // null.
            debt.lastPurchase?.let {
                Spacer(Modifier.height(2.dp))
                Text(first10(it), color = textMuted, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Modal sheet with the debtor's details; onDismiss fires both on swipe or outside tap and from the
 * close button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DebtorDetailSheet(debt: CustomerDebt, onDismiss: () -> Unit) {
    // skipPartiallyExpanded = false lets the sheet rest half-open before it is fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // The context is read during composition because the dial intent must be started from it
    // inside the click handler.
    val ctx = LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = surface1) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An 80 dp box with a 40 dp corner radius gives a circular red avatar holding the
            // initial in white.
            Box(
                modifier = Modifier.size(80.dp).clip(RoundedCornerShape(40.dp)).background(redColor),
                contentAlignment = Alignment.Center
            ) { Text(debt.name.firstLetter(), color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(12.dp))
            Text(debt.name, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(debt.totalDebt.formattedCurrency(), color = redColor, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(20.dp))

            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(surface2).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The phone row exists only when a phone is set. ACTION_DIAL opens the dialer with
                // the number filled in but does not place the call, so no call permission is
                // needed.
                debt.phone?.let { phone ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Phone, null, Modifier.size(20.dp), tint = accent)
                        Spacer(Modifier.width(12.dp))
                        Text(phone, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 15.sp)
                        TextButton(onClick = {
                            ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                        }) { Text("Позвонить", color = accent) }
                    }
                }
                // The last-purchase row appears only when that field is non-null and, like the
                // list row, shows it through first10.
                debt.lastPurchase?.let { last ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.CalendarMonth, null, Modifier.size(20.dp), tint = accent)
                        Spacer(Modifier.width(12.dp))
                        Text("Последняя покупка", modifier = Modifier.weight(1f), color = textMuted, fontSize = 13.sp)
                        Text(first10(last), color = textPrimary, fontSize = 14.sp)
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // This card repeats totalDebt as the current debt and shows no other amount.
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(surface2).padding(16.dp)
            ) {
                Text("Задолженность", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Текущий долг", modifier = Modifier.weight(1f), color = redColor, fontSize = 14.sp)
                    Text(debt.totalDebt.formattedCurrency(), color = redColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(Modifier.height(20.dp))
            // The close button calls the same onDismiss as a swipe, which clears selected in
            // DebtorsScreen.
            Button(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White)
            ) { Text("Закрыть", fontWeight = FontWeight.SemiBold) }
        }
    }
}

/**
 * Returns the uppercased first character of the trimmed name, or "?" when the name is empty or
 * only whitespace; for example " зарина" gives "З". Locale.ROOT keeps the result from depending on
 * the device locale.
 */
private fun String.firstLetter(): String {
    val t = trim()
    return if (t.isEmpty()) "?" else t.substring(0, 1).uppercase(Locale.ROOT)
}

private fun demoDebtors(): List<CustomerDebt> = listOf(
    CustomerDebt(1, "Бахром Назаров", "+992 00 000", 340.0, 2, null, null),
    CustomerDebt(2, "Зарина Юсупова", null, 97.0, 1, null, null),
    CustomerDebt(3, "Далер Рахимов", null, 105.0, 1, null, null)
)
