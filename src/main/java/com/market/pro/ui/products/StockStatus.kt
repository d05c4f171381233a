/*
 * A three-value enum (OK, LOW, OUT) that carries no data or behaviour.
 */
package com.market.pro.ui.products

internal enum class StockStatus { OK, LOW, OUT }
