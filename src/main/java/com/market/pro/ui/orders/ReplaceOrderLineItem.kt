/*
 * Returns a callback that stores a list copy whose entry at index becomes the given item.
 */
package com.market.pro.ui.orders

import androidx.compose.runtime.MutableState

internal fun ReplaceOrderLineItem(items: MutableState<List<OrderLineItem>>, index: Int): (OrderLineItem) -> Unit = { updated ->
    items.value = items.value.toMutableList().also { it[index] = updated }
}
