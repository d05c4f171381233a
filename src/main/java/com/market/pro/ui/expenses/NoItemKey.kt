/*
 * A lambda that ignores its index argument and always returns null.
 */
package com.market.pro.ui.expenses

val NoItemKey: (index: Any?) -> Any? = { null }
