package com.market.pro.ui.products

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun ProductsScreen(viewModel: MainViewModel, onOpen: (Int) -> Unit = {}) {
}
