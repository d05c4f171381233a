package com.market.pro.ui.expenses

  class DescendingByValueComparator<T> : Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int {
        // Values are read crosswise, a's from b, so larger values sort first.
        val aVal = (b as Map.Entry<*, Double>).value
        val bVal = (a as Map.Entry<*, Double>).value
        return compareValues(aVal, bVal)
    }
}
