package com.market.pro.ui.notes

import androidx.compose.runtime.Composable
import com.market.pro.viewmodel.MainViewModel

// PLACEHOLDER: replaced by the real screen.
@Composable
fun NotesScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
}
