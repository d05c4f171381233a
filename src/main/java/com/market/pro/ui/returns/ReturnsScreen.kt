package com.market.pro.ui.returns

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun ReturnsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
}
