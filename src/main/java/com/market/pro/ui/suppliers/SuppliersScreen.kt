package com.market.pro.ui.suppliers

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun SuppliersScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
}
