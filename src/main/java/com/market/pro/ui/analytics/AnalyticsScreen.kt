package com.market.pro.ui.analytics

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun AnalyticsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
}
