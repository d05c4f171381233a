package com.market.pro.ui.settings

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun SettingsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
}
