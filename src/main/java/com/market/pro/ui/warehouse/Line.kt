package com.market.pro.ui.warehouse

import com.market.pro.data.models.Product

/** One receiving line: the product, how much arrived and at what purchase price. */
internal data class Line(val product: Product, val qty: Double, val price: Double)
