package com.market.pro.ui.profile

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun ProfileScreen(viewModel: MainViewModel, onNavigate: (String) -> Unit = {}) {
}
