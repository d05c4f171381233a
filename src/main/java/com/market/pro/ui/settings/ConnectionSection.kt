/*
 * Renders a settings header followed by a card that passes the view model and user-name state to
 * ConnectionCard.
 */
package com.market.pro.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.market.pro.viewmodel.MainViewModel

@Composable
fun LazyItemScope.ConnectionSection(viewModel: MainViewModel, userName: State<String>) {
    SectionHeader(title = "Подключение")
    SettingsCard {
        ConnectionCard(viewModel = viewModel, userName = userName)
    }
}
