package com.market.pro.ui.orders

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun OrdersScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
}
