package com.market.pro.ui.expenses

class DescendingByValueComparator<T> : Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int {
        // b's value is compared with a's, so larger values sort first.
        val bVal = (b as Map.Entry<*, Double>).value
        val aVal = (a as Map.Entry<*, Double>).value
        return compareValues(bVal, aVal)
    }
}
