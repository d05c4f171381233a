/*
 * Renders the editable list of order line items and an "add item" button. The list and the next id
 * live in MutableState objects that the caller passes in. Each row gets callbacks that copy the
 * list, change one slot and write the copy back, so the state sees a new value and the screen
 * recomposes. One entry point wraps the rows in a titled section card for a lazy list, and the
 * other draws the bare rows.
 */
package com.market.pro.ui.orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.border

/**
 * Keeps no state of its own: both fields belong to whoever builds it, so edits made here show up
 * wherever the same states are read.
 */
internal class ItemsContent(
    internal val items: MutableState<List<OrderLineItem>>,
    internal val nextId: MutableState<Int>
) {

    @Composable
    fun LazyItemScope.Content() {
        // The title carries the live count, so three items give "Товары (3)".
        SectionCard("Товары (${items.value.size})", Icons.Default.Inventory) {
            Content()
        }
    }

    @Composable
    fun ColumnScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows are tracked only by position, so each callback works on a slot index rather
            // than on the item's id.
            items.value.forEachIndexed { index, item ->
                OrderItemRow(
                    item,
                    index,
                    remember(index) {
                        { updated: OrderLineItem ->
                            items.value = items.value.toMutableList().also { it[index] = updated }
                        }
                    },
                    // Removing is only offered while more than one item is left
                    if (items.value.size > 1) {
                        // The lambda reads items.value when tapped, not when it is built, so
                        // removing index 1 from a three-item list leaves the items that were at 0
                        // and 2.
                        remember(index) {
                            { items.value = items.value.toMutableList().also { it.removeAt(index) } }
                        }
                    } else null
                )
                // Dividers go only between rows, so n items give n − 1 dividers.
                if (index < items.value.size - 1) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 4.dp),
                        color = border.copy(alpha = 0.5f)
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            OutlinedButton(
                onClick = remember {
                    {
                        // The new item takes the current counter value, and then the counter moves
                        // on: nextId 4 gives an item with id 4 and leaves nextId at 5.
                        items.value = items.value + OrderLineItem(id = nextId.value)
                        nextId.value = nextId.value + 1
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = accent),
                border = BorderStroke(1.dp, accent.copy(alpha = 0.5f))
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
                Text("Добавить товар")
            }
        }
    }
}
