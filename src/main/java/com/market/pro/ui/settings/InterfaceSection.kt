/*
 * Renders three settings switches inside one card, separated by 4 dp spacers. Each switch takes
 * its checked value from the State it is given. Toggling a switch launches a coroutine in the
 * supplied scope that writes the new value through viewModel.settings, so the switch shows the
 * change once that State updates.
 */
package com.market.pro.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.market.pro.viewmodel.MainViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.InterfaceSection(
    compact: State<Boolean>, scope: CoroutineScope, viewModel: MainViewModel,
    showAmounts: State<Boolean>, biometric: State<Boolean>
) {
    SectionHeader(title = "Интерфейс")
    SettingsCard {
        SwitchRow(
            title = "Компактный режим",
            checked = compact.value,
            onCheckedChange = { v -> scope.launch { viewModel.settings.setCompact(v) } }
        )
        Spacer(Modifier.height(4.dp))
        SwitchRow(
            title = "Показывать суммы",
            checked = showAmounts.value,
            onCheckedChange = { v -> scope.launch { viewModel.settings.setShowAmounts(v) } }
        )
        Spacer(Modifier.height(4.dp))
        SwitchRow(
            title = "Блокировка по биометрии",
            checked = biometric.value,
            onCheckedChange = { v -> scope.launch { viewModel.settings.setBiometricLock(v) } }
        )
    }
}
