/*
 * Lists products with a search box and stock filter chips. Search is sent to the view model as a
 * reload with the query text. The stock filter is applied here to whatever list came back.
 * stockStatus sorts each product into a stock class, and statusLook maps that class to the badge
 * color and label shown by ProductRow. A tap on a row passes the product id to onOpen.
 */
package com.market.pro.ui.products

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
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import com.market.pro.data.models.Product
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.orangeColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCurrency
import com.market.pro.util.formattedQty
import com.market.pro.viewmodel.MainViewModel

// The same rule as ProductDetailScreen's status: empty stock first, then low with a minimum set.
private fun stockStatus(p: Product): StockStatus = when {
    // Zero or negative stock is OUT whatever minStock is, e.g. stock 0 with min 5 is OUT.
    p.stockQuantity <= 0 -> StockStatus.OUT
    // A minStock of 0 or less means no threshold, so such a product is never LOW. Stock 3 with min
    // 5 is LOW; stock 3 with min 0 is OK.
    p.minStock > 0 && p.stockQuantity <= p.minStock -> StockStatus.LOW
    else -> StockStatus.OK
}

/**
 * Covers every StockStatus value, so a new value will not compile until it gets a color and label
 * here.
 */
private fun statusLook(s: StockStatus): Pair<Color, String> = when (s) {
    StockStatus.OK -> accent to "В наличии"
    StockStatus.LOW -> orangeColor to "Мало"
    StockStatus.OUT -> redColor to "Нет"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductsScreen(viewModel: MainViewModel, onOpen: (Int) -> Unit = {}) {
    // The first load, without a query.
    LaunchedEffect(Unit) { viewModel.loadProducts() }
    val products by viewModel.products.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    var search by remember { mutableStateOf("") }
    // Stays false until the first keystroke, so the search effect below does not repeat the
    // initial load when search starts as "".
    var typed by remember { mutableStateOf(false) }
    var filter by remember { mutableStateOf<StockStatus?>(null) } // null = all
    // The first load is the one above; the search reloads only once the user has typed.
    LaunchedEffect(search) { if (typed) viewModel.loadProducts(search) }

    // Recomputed on each recomposition from the current list; a null filter keeps every product.
    val shown = products.filter { filter == null || stockStatus(it) == filter }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Товары") },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = surface1, titleContentColor = textPrimary)
            )
        },
        containerColor = background
    ) { padding ->
        Column(Modifier.fillMaxSize().background(background).padding(padding)) {
            // Every keystroke changes search and sets typed, which restarts the search effect with
            // a reload for the new text.
            OutlinedTextField(
                value = search, onValueChange = { search = it; typed = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                placeholder = { Text("Поиск товара", color = textMuted) },
                leadingIcon = { Icon(Icons.Filled.Search, null, tint = textMuted) },
                shape = RoundedCornerShape(12.dp), singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                    focusedContainerColor = surface1, unfocusedContainerColor = surface1,
                    cursorColor = accent, focusedBorderColor = accent, unfocusedBorderColor = border
                )
            )
            // No chip selects OK alone; "Все" sets the filter back to null. Tapping the selected
            // chip sets the same value again, so it stays selected.
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(null to "Все", StockStatus.LOW to "Мало", StockStatus.OUT to "Нет в наличии")
                    .forEach { (status, label) ->
                        FilterChip(
                            selected = filter == status, onClick = { filter = status },
                            label = { Text(label) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = accent, selectedLabelColor = Color.White,
                                labelColor = textMuted
                            )
                        )
                    }
            }
            // Shown above the list, so a failed search can appear together with the last loaded
            // products.
            error?.let {
                Text(it, color = redColor, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
            }
            when {
                // The spinner shows only while nothing has loaded yet. During a search reload, the
                // current list stays visible.
                loading && products.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accent) }
                // Also reached when products exist but the chip filter removes all of them.
                shown.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Text("Товары не найдены", color = textMuted, fontSize = 15.sp)
                    }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Rows are drawn from the filtered list, and each passes only its product id
                    // to onOpen.
                    items(shown) { p -> ProductRow(p) { onOpen(p.id) } }
                }
            }
        }
    }
}

@Composable
private fun ProductRow(p: Product, onClick: () -> Unit) {
    // Badge color and label come from the same stockStatus rule that the chip filter uses, so a
    // badge always matches the chip that shows its row.
    val (color, label) = statusLook(stockStatus(p))
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1)
            .clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(p.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 2)
            Spacer(Modifier.height(2.dp))
            // Shows price, not purchasePrice, which is what the order picker uses.
            Text(p.price.formattedCurrency(), color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // The badge background is the status color at 15% alpha behind text in the full color.
            Box(
                Modifier.clip(RoundedCornerShape(8.dp)).background(color.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) { Text(label, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.height(4.dp))
            // When unitName is null the unit reads "шт".
            Text("${p.stockQuantity.formattedQty()} ${p.unitName ?: "шт"}", color = textMuted, fontSize = 13.sp)
        }
    }
}
