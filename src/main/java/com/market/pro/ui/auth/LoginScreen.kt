package com.market.pro.ui.auth

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun LoginScreen(viewModel: MainViewModel) {
}
