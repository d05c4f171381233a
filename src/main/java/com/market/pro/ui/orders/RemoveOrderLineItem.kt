/*
 * Returns a callback that swaps in a copy of the list without the item at index.
 */
package com.market.pro.ui.orders

import androidx.compose.runtime.MutableState

internal fun RemoveOrderLineItem(items: MutableState<List<OrderLineItem>>, index: Int): () -> Unit = {
    items.value = items.value.toMutableList().also { it.removeAt(index) }
}
