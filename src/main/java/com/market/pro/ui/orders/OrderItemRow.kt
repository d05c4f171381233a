/*
 * Renders one editable line of a supplier order: a header with its position and an optional delete
 * button, a read-only product picker, and fields for quantity and price. The row stores no order
 * data of its own. Every edit builds a copy of the OrderLineItem and hands it to onUpdate, so the
 * caller must store that copy and pass it back before the change appears. Picking a product fills
 * productId, productName and price from the product's purchase price; quantity and price stay as
 * raw text for OrdersScreen to parse when sending.
 */
package com.market.pro.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.Product
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCurrency

/** The products an order line can pick from; OrdersScreen provides them. */
val LocalOrderProducts = staticCompositionLocalOf<List<Product>> { emptyList() }

/**
 * Composable because OutlinedTextFieldDefaults.colors is; it gives all three fields of a row the
 * same theme colors.
 */
@Composable
internal fun orderFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
    focusedContainerColor = surface2, unfocusedContainerColor = surface2,
    focusedBorderColor = accent, unfocusedBorderColor = border, cursorColor = accent
)

/** Whole amounts print without ".0", so 120.0 shows as "120". */
internal fun Double.plainText(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

/**
 * index is zero-based and used only for the header label. A null onRemove hides the delete button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OrderItemRow(
    item: OrderLineItem,
    index: Int,
    onUpdate: (OrderLineItem) -> Unit,
    onRemove: (() -> Unit)?
) {
    // The list comes from the nearest LocalOrderProducts provider. Without one, it is the empty
    // default, and the menu then shows only "Нет товаров".
    val products = LocalOrderProducts.current
    // Local to each row, so every line's menu opens and closes on its own.
    var expanded by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shown one-based, so index 0 reads "Позиция 1".
            Text("Позиция ${index + 1}", Modifier.weight(1f), color = textMuted, fontSize = 13.sp,
                fontWeight = FontWeight.Medium)
            if (onRemove != null) {
                IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, "Удалить", tint = redColor) }
            }
        }
        // Tapping the anchored field toggles expanded through onExpandedChange.
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
            // The prompt text is the field's value and not a placeholder; the field is read-only,
            // so it changes only through a menu pick.
            OutlinedTextField(
                value = item.productName.ifEmpty { "Выберите товар" },
                onValueChange = {},
                readOnly = true,
                label = { Text("Товар") },
                trailingIcon = { Icon(Icons.Default.KeyboardArrowDown, null) },
                modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
                colors = orderFieldColors(),
                shape = RoundedCornerShape(12.dp)
            )
            ExposedDropdownMenu(
                expanded = expanded, onDismissRequest = { expanded = false },
                modifier = Modifier.background(surface2)
            ) {
                // With no products, one item is shown that only closes the menu and selects
                // nothing.
                if (products.isEmpty()) {
                    DropdownMenuItem(text = { Text("Нет товаров", color = textMuted) }, onClick = { expanded = false })
                }
                // A pick copies the id and name and writes purchasePrice as plain text into price,
                // e.g. 120.0 becomes "120" and 12.5 becomes "12.5". Quantity is kept, and any
                // price typed by hand is overwritten.
                products.forEach { p ->
                    DropdownMenuItem(
                        text = {
                            Column {
                                Text(p.name, color = textPrimary, fontSize = 14.sp)
                                // Shows purchasePrice, the same value a pick writes into the price
                                // field.
                                Text(p.purchasePrice.formattedCurrency(), color = textMuted, fontSize = 12.sp)
                            }
                        },
                        onClick = {
                            onUpdate(item.copy(productId = p.id, productName = p.name, price = p.purchasePrice.plainText()))
                            expanded = false
                        }
                    )
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Any text is passed on unchecked; the decimal keyboard is only a hint. OrdersScreen
            // later turns a comma into a dot and reads unparsable text as 0.0.
            OutlinedTextField(
                value = item.quantity, onValueChange = { onUpdate(item.copy(quantity = it)) },
                label = { Text("Кол-во") }, singleLine = true, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                colors = orderFieldColors(), shape = RoundedCornerShape(12.dp)
            )
            // Editable after a pick, so the order can use a price other than the product's
            // purchase price.
            OutlinedTextField(
                value = item.price, onValueChange = { onUpdate(item.copy(price = it)) },
                label = { Text("Цена") }, singleLine = true, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                colors = orderFieldColors(), shape = RoundedCornerShape(12.dp)
            )
        }
    }
}
