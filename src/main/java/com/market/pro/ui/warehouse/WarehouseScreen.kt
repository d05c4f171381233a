/*
 * Builds a goods receiving form and a stock list on one scrolling screen. The chosen supplier, the
 * lines and the picker's visibility live in remembered Compose state, while products, suppliers,
 * stock, loading, error and message come from MainViewModel's flows. Products are chosen in
 * ProductPicker and edited in LineRow, which send parsed amounts back into the lines list. The
 * submit button hands the lines and supplier to ReceivingSubmitAction. A non-null message from the
 * view model empties the form, and the next edit clears that message.
 */
package com.market.pro.ui.warehouse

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.Product
import com.market.pro.data.models.StockItem
import com.market.pro.data.models.Supplier
import com.market.pro.ui.orders.SupplierSectionItem
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.orangeColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCurrency
import com.market.pro.util.formattedQty
import com.market.pro.viewmodel.MainViewModel

/**
 * One set of field colours, shared by the quantity, price and search fields so all three match.
 */
@Composable
private fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
    focusedContainerColor = surface2, unfocusedContainerColor = surface2,
    focusedBorderColor = accent, unfocusedBorderColor = border, cursorColor = accent
)

/** Whole numbers print without ".0", so 120.0 shows as "120". */
private fun Double.plain(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

/**
 * Accepts a comma as the decimal mark, so "2,5" gives 2.5. Text that still doesn't parse,
 * including an empty field, counts as 0.0 rather than failing.
 */
private fun String.toAmount(): Double = replace(',', '.').toDoubleOrNull() ?: 0.0

@Composable
fun WarehouseScreen(viewModel: MainViewModel) {
    // Runs once each time the screen enters composition. The old message is cleared first so a
    // success text from an earlier visit doesn't show. The four loads then start independently and
    // fill their flows as each one answers.
    LaunchedEffect(Unit) {
        viewModel.clearMessage()
        viewModel.loadProducts()
        viewModel.loadSuppliers()
        viewModel.loadStock()
    }
    val products by viewModel.products.collectAsState()
    val suppliers = viewModel.suppliers.collectAsState()
    val stock by viewModel.stock.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val message by viewModel.message.collectAsState()

    // This form state lasts only while the screen stays composed; leaving the screen drops the
    // selected supplier and the lines.
    val supplierExpanded = remember { mutableStateOf(false) }
    val selectedSupplier = remember { mutableStateOf<Supplier?>(null) }
    val lines = remember { mutableStateListOf<Line>() }
    var showPicker by remember { mutableStateOf(false) }

    // A saved receiving empties the form; its message stays until the next edit.
    LaunchedEffect(message) {
        // Only a non-null message means a save finished. The null that clearMessage writes also
        // restarts this effect, and it must leave the form alone.
        if (message != null) {
            lines.clear()
            selectedSupplier.value = null
        }
    }
    // Every edit path calls this, so the saved message disappears as soon as a new receiving is
    // started. It writes the flow only while a message is showing.
    val edited = { if (message != null) viewModel.clearMessage() }

    LazyColumn(
        Modifier.fillMaxSize().background(background),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Text("Приход товара", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
        item { SupplierSectionItem(supplierExpanded, selectedSupplier, suppliers) }
        // Rows are keyed by product id, which stays unique because the picker never adds a product
        // twice. toList passes a copy taken at this composition.
        items(lines.toList(), key = { "line-${it.product.id}" }) { line ->
            LineRow(
                line,
                onChange = { changed ->
                    val i = lines.indexOfFirst { it.product.id == line.product.id }
                    if (i >= 0) lines[i] = changed
                    edited()
                },
                onRemove = { lines.removeAll { it.product.id == line.product.id }; edited() }
            )
        }
        item {
            OutlinedButton(
                onClick = { showPicker = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = accent)
            ) {
                Icon(Icons.Default.Add, null)
                Spacer(Modifier.width(6.dp))
                Text("Добавить товар")
            }
        }
        item { with(ReceivingSummaryItem(lines)) { Content() } }
        error?.let { item { Text(it, color = redColor, fontSize = 14.sp) } }
        message?.let { item { Text(it, color = accent, fontSize = 14.sp, fontWeight = FontWeight.Medium) } }
        item {
            // Enabled whenever there is at least one line, even while selectedSupplier is still
            // null.
            Button(
                onClick = ReceivingSubmitAction(viewModel, lines, selectedSupplier),
                enabled = lines.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White)
            ) { Text("Оприходовать", fontWeight = FontWeight.SemiBold) }
        }
        item {
            Text("Остатки", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp))
        }
        // isLoading is true while any call is in flight, not only the stock load, so loading
        // products alone also shows the spinner while stock is empty. Once stock has items, a
        // reload keeps them on screen.
        if (loading && stock.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = accent)
                }
            }
        } else if (stock.isEmpty()) {
            item { Text("Нет данных об остатках", color = textMuted, fontSize = 14.sp) }
        }
        items(stock) { StockRow(it) }
    }

    if (showPicker) {
        ProductPicker(products, onDismiss = { showPicker = false }) { p ->
            if (lines.none { it.product.id == p.id }) lines.add(Line(p, 1.0, p.purchasePrice))
            // The message clears and the dialog closes even when the pick was a duplicate.
            edited()
            showPicker = false
        }
    }
}

@Composable
private fun LineRow(line: Line, onChange: (Line) -> Unit, onRemove: () -> Unit) {
    // The typed text is kept as typed, so "2," or an empty field can be edited through.
    var qtyText by remember { mutableStateOf(line.qty.plain()) }
    // Both texts start from the line's values, so 1.0 shows as "1". Because rows are keyed by
    // product id, each row keeps its own texts across recompositions.
    var priceText by remember { mutableStateOf(line.price.plain()) }
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(line.product.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                // The subtitle shows the parsed values, so an empty quantity field reads as 0 here
                // while the field keeps what was typed. A missing unit name falls back to a
                // default.
                Text(
                    "${line.qty.formattedQty()} ${line.product.unitName ?: "шт"} × ${line.price.formattedCurrency()}",
                    color = textMuted, fontSize = 12.sp
                )
            }
            IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, "Удалить", tint = redColor) }
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each keystroke stores the raw text and sends up a copy of the line with the parsed
            // amount. The field never shows the parsed value, so typing isn't rewritten under the
            // cursor.
            OutlinedTextField(
                value = qtyText,
                onValueChange = { qtyText = it; onChange(line.copy(qty = it.toAmount())) },
                label = { Text("Кол-во") }, singleLine = true, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                colors = fieldColors(), shape = RoundedCornerShape(12.dp)
            )
            OutlinedTextField(
                value = priceText,
                onValueChange = { priceText = it; onChange(line.copy(price = it.toAmount())) },
                label = { Text("Цена закупки") }, singleLine = true, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                colors = fieldColors(), shape = RoundedCornerShape(12.dp)
            )
        }
    }
}

@Composable
private fun ProductPicker(products: List<Product>, onDismiss: () -> Unit, onPick: (Product) -> Unit) {
    var search by remember { mutableStateOf("") }
    // Trimming makes a query of spaces alone count as empty, which shows every product.
    val q = search.trim()
    // Name and SKU match as substrings ignoring case; the barcode matches only as typed. A null
    // barcode or SKU compares unequal to true, so that product can still match by name.
    val filtered = products.filter {
        q.isEmpty() || it.name.contains(q, true) || it.barcode?.contains(q) == true || it.sku?.contains(q, true) == true
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Выберите товар") },
        text = {
            Column {
                OutlinedTextField(
                    value = search, onValueChange = { search = it },
                    placeholder = { Text("Поиск", color = textMuted) },
                    leadingIcon = { Icon(Icons.Default.Search, null, tint = textMuted) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    colors = fieldColors(), shape = RoundedCornerShape(12.dp)
                )
                Spacer(Modifier.height(8.dp))
                // The not-found text sits above an empty list. The list is capped at 360 dp so a
                // long catalogue scrolls inside the dialog.
                if (filtered.isEmpty()) Text("Товары не найдены", color = textMuted, fontSize = 14.sp)
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Tapping anywhere on a row picks that product; the close button only
                    // dismisses.
                    items(filtered) { p ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onPick(p) }.padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(p.name, color = textPrimary, fontSize = 14.sp)
                                Text("Остаток: ${p.stockQuantity.formattedQty()} ${p.unitName ?: "шт"}",
                                    color = textMuted, fontSize = 12.sp)
                            }
                            Text(p.purchasePrice.formattedCurrency(), color = accent, fontSize = 13.sp)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Закрыть") } },
        containerColor = surface1, titleContentColor = textPrimary
    )
}

@Composable
private fun StockRow(item: StockItem) {
    val unit = item.unitName ?: "шт"
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(item.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text("Мин.: ${item.minStock.formattedQty()} $unit", color = textMuted, fontSize = 12.sp)
        }
        // A low item gets a badge and an orange quantity. Both use the item's isLow flag rather
        // than comparing quantity with the minimum here.
        if (item.isLow) {
            Text(
                "Мало",
                Modifier.padding(end = 8.dp).clip(RoundedCornerShape(6.dp)).background(orangeColor.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                color = orangeColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
            )
        }
        Text(
            "${item.stockQuantity.formattedQty()} $unit",
            color = if (item.isLow) orangeColor else textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold
        )
    }
}
