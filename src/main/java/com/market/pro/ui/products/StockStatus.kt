package com.market.pro.ui.products

/**
 * A when expression over this enum must handle all three values.
 */
private enum class StockStatus { OK, LOW, OUT }
