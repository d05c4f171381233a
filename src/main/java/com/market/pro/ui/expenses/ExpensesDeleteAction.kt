/*
 * When invoked, stores its expense in the shared deleteTarget state, replacing any earlier value.
 */
package com.market.pro.ui.expenses

import androidx.compose.runtime.MutableState
import com.market.pro.data.models.CompanyExpense

class ExpensesDeleteAction(private val e: CompanyExpense, private val deleteTarget: MutableState<CompanyExpense?>) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = e
    }
}
