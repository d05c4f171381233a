/*
 * Returns a callback that appends a line item with the current id, then advances the counter.
 */
package com.market.pro.ui.orders

import androidx.compose.runtime.MutableState

internal fun AddOrderLineItem(items: MutableState<List<OrderLineItem>>, nextId: MutableState<Int>): () -> Unit = {
    val nid = nextId.value
    nextId.value = nid + 1
    items.value = items.value + OrderLineItem(nid)
}
