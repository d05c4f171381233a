/*
 * Builds one receiving submission from the edited lines and the chosen supplier and hands it to
 * the view model's submitReceiving. The class is itself a no-argument function, so it can be
 * passed wherever a plain callback is expected.
 */
package com.market.pro.ui.warehouse

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.market.pro.data.models.ReceivingItemRequest
import com.market.pro.data.models.Supplier
import com.market.pro.viewmodel.MainViewModel

internal class ReceivingSubmitAction(
    private val viewModel: MainViewModel,
    private val lines: SnapshotStateList<Line>,
    private val selectedSupplierState: MutableState<Supplier?>
) : () -> Unit {
    /**
     * Both states are read only when invoked, so the latest lines and supplier are sent. With no
     * supplier selected, supplierId is null.
     */
    override fun invoke() {
        viewModel.submitReceiving(
            supplierId = selectedSupplierState.value?.id,
            items = lines.map {
                // A product without a unitName is sent with the fixed fallback unit "шт".
                ReceivingItemRequest(
                    productId = it.product.id,
                    productName = it.product.name,
                    unitName = it.product.unitName ?: "шт",
                    quantity = it.qty,
                    purchasePrice = it.price
                )
            }
        )
    }
}
