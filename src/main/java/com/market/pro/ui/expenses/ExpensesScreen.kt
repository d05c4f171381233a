/*
 * Shows company expenses for a chosen period, with search, a per-category breakdown, confirmed
 * deletion and a bottom sheet for adding an expense. The selected period index becomes from/to
 * date strings, and a change of period triggers viewModel.loadExpenses. The collected expense list
 * is filtered by the search text for the summary card and the rows, while the category card reads
 * the unfiltered State. A delete tap only sets deleteTarget, and the dialog calls deleteExpense.
 * The add sheet, opened by the toolbar button or the "add_expense" pending action, hands its
 * fields plus the current from/to to createExpense.
 */
package com.market.pro.ui.expenses

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.CompanyExpense
import com.market.pro.ui.theme.*
import com.market.pro.util.formattedCurrency
import com.market.pro.util.timeStringHHmm
import com.market.pro.viewmodel.MainViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// Card with the five largest expense categories; each bar is scaled against the largest category total.
private fun categoryTotalsContent(expenses: State<List<CompanyExpense>>): @Composable LazyItemScope.() -> Unit = {
    val categoryTotals = expenses.value.groupBy { it.category }.mapValues { (_, v) -> v.sumOf { e -> e.amount } }.entries.sortedByDescending { (_, v) -> v }
    val maxVal = categoryTotals.firstOrNull()?.value ?: 0.0
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Surface1).padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("По категориям", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        // sortedByDescending is stable, so categories with equal totals keep the order in which
        // groupBy first met them before take(5) cuts the list.
        categoryTotals.take(5).forEach { (cat, total) ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // The icon tile is a 30dp rounded square tinted at 10% of the red, with the glyph
                // from categoryIcon at full red.
                Box(modifier = Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(RedColor.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) {
                    Icon(categoryIcon(cat), contentDescription = null, modifier = Modifier.size(16.dp), tint = RedColor)
                }
                Spacer(Modifier.width(10.dp))
                Text(cat, color = TextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                Text(total.formattedCurrency(), color = RedColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(6.dp))
            Box(modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(4.dp)).background(Border)) {
                // The width fraction is the category total over the largest total. For example,
                // totals 500 and 200 give bars of 1.0 and 0.4. maxVal is 0 when the list is empty
                // or the top total is 0, and then the bar is drawn at width 0 instead of dividing
                // by zero.
                Box(modifier = Modifier.fillMaxWidth(if (maxVal > 0) (total / maxVal).toFloat() else 0f).height(4.dp).clip(RoundedCornerShape(4.dp)).background(RedColor))
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Matches substrings of the lowercased category in branch order, and the first hit wins. "Ремонт
 * транспорта" contains "транспорт", which is tested before "ремонт", so it gets the car icon.
 * Anything unmatched falls back to the card icon.
 */
private fun categoryIcon(cat: String): ImageVector {
    val c = cat.lowercase()
    return when {
        "аренд" in c || "ижара" in c -> Icons.Filled.Home
        "зарп" in c || "маош" in c -> Icons.Filled.Person
        "транспорт" in c -> Icons.Filled.DirectionsCar
        "коммун" in c || "свет" in c || "вода" in c -> Icons.Filled.Bolt
        "реклам" in c || "маркет" in c -> Icons.Filled.Campaign
        "ремонт" in c -> Icons.Filled.Build
        else -> Icons.Filled.CreditCard
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExpensesScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // The index must follow the order of the period labels and of the `when` for from. Reordering
    // one without the others shows one period while loading another.
    var period by remember { mutableStateOf(0) } // 0=today 1=7d 2=30d
    // The search text is applied on the client to the already loaded period. Changing it never
    // triggers a reload.
    var search by remember { mutableStateOf("") }
    var showAdd by remember { mutableStateOf(false) }
    // A non-null value is what shows the delete dialog. Clearing it, on confirm or on dismiss,
    // hides the dialog.
    var deleteTarget by remember { mutableStateOf<CompanyExpense?>(null) }
    // The State object itself is kept, not only its value, because categoryTotalsContent takes a
    // State and reads .value inside the item lambda.
    val expensesState = viewModel.expenses.collectAsState()
    val expenses by expensesState
    val loading by viewModel.isLoading.collectAsState()
    val pending by viewModel.pendingAction.collectAsState()

    // The "add_expense" quick action opens the new-expense sheet once.
    LaunchedEffect(pending) {
        if (pending == "add_expense") {
            showAdd = true
            // Resetting the shared pending action stops the sheet from reopening the next time
            // this screen enters composition with "add_expense" still set. The effect then re-runs
            // with null and does nothing.
            viewModel.pendingAction.value = null
        }
    }

    val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val today = LocalDate.now()
    // minusDays(6) and minusDays(29) make inclusive ranges of 7 and 30 calendar days ending today.
    // Index 0 gives a single-day range in which from equals to.
    val from = when (period) { 0 -> today; 1 -> today.minusDays(6); else -> today.minusDays(29) }.format(fmt)
    val to = today.format(fmt)
    // Keyed only on period, so the load runs on first composition and on each period change. The
    // dates are recomputed on every recomposition, but they don't reload by themselves when the
    // day rolls over.
    LaunchedEffect(period) { viewModel.loadExpenses(from, to) }

    // The match is case-insensitive on category, description or employee name. Null description or
    // name never matches because of the == true comparison, and a blank query keeps every expense.
    val filtered = expenses.filter { e ->
        search.isBlank() || e.category.contains(search, true) ||
                (e.description?.contains(search, true) == true) ||
                (e.employeeName?.contains(search, true) == true)
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Расходы") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.Home, null) } },
                actions = { IconButton(onClick = { showAdd = true }) { Icon(Icons.Filled.Person, null) } },
                colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(containerColor = surface1, titleContentColor = textPrimary))
        },
        containerColor = background
    ) { pad ->
        Column(Modifier.fillMaxSize().background(background).padding(pad)) {
            // Period buttons
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The index order here must stay aligned with the `when` for from.
                listOf("Сегодня", "7 дней", "Месяц").forEachIndexed { i, label ->
                    val selected = period == i
                    // clickable is placed before padding, so the whole padded cell, not just the
                    // label, selects the period.
                    Box(Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                        .background(if (selected) accent else surface1).clickable { period = i }.padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center) {
                        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = if (selected) Color.White else textMuted)
                    }
                }
            }
            OutlinedTextField(value = search, onValueChange = { search = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = { Text("категория, описание, сотрудник") },
                leadingIcon = { Icon(Icons.Filled.Search, null) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = accent, unfocusedBorderColor = border, focusedContainerColor = surface1, unfocusedContainerColor = surface1))

            // weight(1f) gives the list whatever height is left below the period row and the
            // search field.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The spinner appears only while nothing is loaded yet. A reload over existing
                // data keeps showing the old rows instead.
                if (loading && expenses.isEmpty()) {
                    item {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = accent)
                        }
                    }
                }
                // The summary card gets the search-filtered list, so its figures follow the query.
                item { ExpensesSummaryCard(filtered) }
                // The category card reads the full collected list through the State, so it ignores
                // the search text.
                item(content = categoryTotalsContent(expensesState))
                // Rows have no stable key, so item identity follows list position.
                items(filtered) { e -> ExpenseRow(e, onDelete = { deleteTarget = e }) }
            }
        }
    }

    // Delete dialog
    deleteTarget?.let { target ->
        AlertDialog(onDismissRequest = { deleteTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteExpense(target.id)
                    deleteTarget = null
                }) { Text("Удалить") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("Отмена") } },
            title = { Text("Удалить расход?") },
            text = { Text("${target.category} — ${target.amount.formattedCurrency()}") },
            containerColor = surface1)
    }
    // The sheet's callback adds the screen's current from/to strings to the entered category,
    // amount and description, then closes the sheet.
    if (showAdd) {
        AddExpenseSheet(onDismiss = { showAdd = false }, onSubmit = { category, amount, description ->
            viewModel.createExpense(category, amount, description, from, to)
            showAdd = false
        })
    }
}

/**
 * One expense as a card. The trailing button only reports the tap through onDelete, and nothing is
 * removed until the screen's dialog is confirmed.
 */
@Composable
private fun ExpenseRow(e: CompanyExpense, onDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(42.dp).clip(RoundedCornerShape(21.dp)).background(redColor.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.RemoveCircle, null, modifier = Modifier.size(20.dp), tint = redColor)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(e.category, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)
            // The description and employee name lines are shown only when non-blank, so an expense
            // with neither shows just its category.
            if (!e.description.isNullOrBlank()) Text(e.description!!, fontSize = 12.sp, color = textMuted)
            if (!e.employeeName.isNullOrBlank()) Text(e.employeeName!!, fontSize = 11.sp, color = textMuted)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(e.amount.formattedCurrency(), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = redColor)
            // The creation time is formatted as hours and minutes only. Rows from different days
            // in a 7- or 30-day period can therefore show the same time.
            Text(timeStringHHmm(e.createdAt), fontSize = 11.sp, color = textMuted)
        }
        IconButton(onClick = onDelete) { Icon(Icons.Filled.RemoveCircle, null, tint = textMuted) }
    }
}

/**
 * skipPartiallyExpanded makes the sheet open straight to full height, so all fields and the save
 * button are visible at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddExpenseSheet(onDismiss: () -> Unit, onSubmit: (String, Double, String?) -> Unit) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var category by remember { mutableStateOf("") }
    var amountText by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    val suggestions = listOf("Аренда", "Зарплата", "Транспорт", "Коммунальные", "Реклама", "Ремонт", "Прочее")
    // A comma is accepted as the decimal separator: "12,5" parses to 12.5 and is valid. "0", "-3",
    // an empty field and "abc" are invalid. Every comma is replaced, so "1,000,5" becomes
    // "1.000.5", which does not parse.
    val amountValid = amountText.replace(",", ".").toDoubleOrNull()?.let { it > 0 } ?: false
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = surface1) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Новый расход", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = textPrimary)
            OutlinedTextField(value = category, onValueChange = { category = it },
                modifier = Modifier.fillMaxWidth(), label = { Text("Категория") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = accent, unfocusedBorderColor = border))
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a chip overwrites the category text. A chip shows as selected only while
                // the text equals its label exactly, so editing the text deselects it.
                suggestions.forEach { s ->
                    FilterChip(selected = category == s, onClick = { category = s }, label = { Text(s) })
                }
            }
            OutlinedTextField(value = amountText, onValueChange = { amountText = it },
                modifier = Modifier.fillMaxWidth(), textStyle = androidx.compose.ui.text.TextStyle(fontSize = 22.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                label = { Text("Сумма") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = accent, unfocusedBorderColor = border))
            OutlinedTextField(value = description, onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth(), label = { Text("Описание") },
                minLines = 2,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = accent, unfocusedBorderColor = border))
            // The button is enabled only for a non-blank category and a valid amount, so the 0.0
            // fallback is not reached through it. The category and description are passed exactly
            // as typed, without trimming.
            Button(onClick = { onSubmit(category, amountText.replace(",", ".").toDoubleOrNull() ?: 0.0, description) },
                modifier = Modifier.fillMaxWidth().height(50.dp), enabled = category.isNotBlank() && amountValid,
                colors = ButtonDefaults.buttonColors(containerColor = redColor), shape = RoundedCornerShape(12.dp)) {
                Text("Сохранить расход")
            }
        }
    }
}
