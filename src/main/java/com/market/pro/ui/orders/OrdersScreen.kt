/*
 * Builds and sends an order to a supplier: pick a supplier, add product lines, write a comment,
 * then submit through MainViewModel.submitOrder. The form state lives in MutableState holders
 * remembered here. The holders themselves go to SupplierSectionItem, ItemsContent and
 * NotesContent, so every section works on the same form. Products reach the line rows through
 * LocalOrderProducts. A non-null message from the view model resets the form, and the text
 * quantities and prices are turned into numbers only at submit.
 */
package com.market.pro.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.ReceivingItem
import com.market.pro.data.models.Supplier
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textPrimary
import com.market.pro.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // Runs once on entry. Clearing the message first keeps a message from an earlier send off the
    // screen, then the product and supplier lists are loaded for the pickers.
    LaunchedEffect(Unit) {
        viewModel.clearMessage()
        viewModel.loadProducts()
        viewModel.loadSuppliers()
    }
    val products by viewModel.products.collectAsState()
    // Kept as State, without `by`, because the State object itself is passed to
    // SupplierSectionItem.
    val suppliers = viewModel.suppliers.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val message by viewModel.message.collectAsState()

    val supplierExpanded = remember { mutableStateOf(false) }
    val selectedSupplier = remember { mutableStateOf<Supplier?>(null) }
    // The form starts with one empty line whose id is 1, and nextId holds the next unused id, so
    // line ids never repeat across additions or resets.
    val items = remember { mutableStateOf(listOf(OrderLineItem(id = 1))) }
    val nextId = remember { mutableStateOf(2) }
    val notes = remember { mutableStateOf("") }
    // Created once around the remembered holders; since the holders never change, later reads see
    // current values.
    val itemsContent = remember { ItemsContent(items, nextId) }
    val notesContent = remember { NotesContent(notes) }
    var formError by remember { mutableStateOf<String?>(null) }

    // Restarts whenever the line list changes, e.g. after picking a product, so a "Выберите товар"
    // error disappears as soon as the form changes.
    LaunchedEffect(items.value) { formError = null }
    // A sent order empties the form; the message stays until the next send.
    LaunchedEffect(message) {
        // A change back to null is ignored. On a reset, a fresh line takes nextId, e.g. 5, and
        // nextId moves to 6.
        if (message != null) {
            items.value = listOf(OrderLineItem(id = nextId.value))
            nextId.value = nextId.value + 1
            selectedSupplier.value = null
            notes.value = ""
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Заявка поставщику") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1, navigationIconContentColor = textPrimary,
                    titleContentColor = textPrimary
                )
            )
        },
        containerColor = background
    ) { padding ->
        CompositionLocalProvider(LocalOrderProducts provides products) {
            LazyColumn(
                Modifier.fillMaxSize().background(background).padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The spinner shows only while products are loading and none have arrived yet; the
                // form stays visible underneath.
                if (loading && products.isEmpty()) {
                    item {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = accent)
                        }
                    }
                }
                item { SupplierSectionItem(supplierExpanded, selectedSupplier, suppliers) }
                item { with(itemsContent) { Content() } }
                item { SectionCard("Комментарий", Icons.Default.Notes) { with(notesContent) { Content() } } }
                (formError ?: error)?.let { item { Text(it, color = redColor, fontSize = 14.sp) } }
                // The form's own error takes priority over the view model error in the line above,
                // and the message follows below it.
                message?.let { item { Text(it, color = accent, fontSize = 14.sp, fontWeight = FontWeight.Medium) } }
                item {
                    // Only the product choice is checked: any line with productId 0 blocks the
                    // send. Quantity and price are not checked.
                    Button(
                        onClick = {
                            if (items.value.any { it.productId == 0 }) {
                                formError = "Выберите товар"
                            } else {
                                formError = null
                                // The message is cleared before sending so the next result is a
                                // change from null, which the reset effect above keys on.
                                viewModel.clearMessage()
                                // A missing supplier is sent as a null id, and a blank comment as
                                // null.
                                viewModel.submitOrder(
                                    selectedSupplier.value?.id,
                                    items.value.map {
                                        // Commas become dots before parsing, so "2,5" reads as
                                        // 2.5, while empty or unparsable text such as "abc" is
                                        // sent as 0.0.
                                        ReceivingItem(
                                            it.productId,
                                            it.quantity.replace(',', '.').toDoubleOrNull() ?: 0.0,
                                            it.price.replace(',', '.').toDoubleOrNull() ?: 0.0
                                        )
                                    },
                                    notes.value.ifBlank { null }
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White)
                    ) { Text("Отправить заявку", fontWeight = FontWeight.SemiBold) }
                }
            }
        }
    }
}
