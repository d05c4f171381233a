package com.market.pro.ui.sales

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun SalesScreen(viewModel: MainViewModel) {
}
