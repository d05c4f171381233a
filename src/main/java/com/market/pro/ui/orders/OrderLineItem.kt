/*
 * Holds one order line with quantity and price kept as text; quantity defaults to "1", price to
 * empty.
 */
package com.market.pro.ui.orders

internal data class OrderLineItem(
    val id: Int = 0,
    val productName: String = "",
    val productId: Int = 0,
    val quantity: String = "1",
    val price: String = ""
)
