package com.market.pro.ui.warehouse

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun WarehouseScreen(viewModel: MainViewModel) {
}
