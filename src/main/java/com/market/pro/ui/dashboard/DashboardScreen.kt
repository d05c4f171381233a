package com.market.pro.ui.dashboard

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun DashboardScreen(viewModel: MainViewModel) {
}
