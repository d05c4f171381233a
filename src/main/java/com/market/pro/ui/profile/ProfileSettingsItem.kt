/*
 * Builds a lazy-list extension that adds one item: a labelled card with appearance, language and
 * notification rows. The card reads the passed State values inside the item, so changes to them
 * recompose only that item. Appearance clicks go through ShowAppearanceAction with the shared
 * showAppearance flag. The language toggle gets a SetLanguageAction built from scope and
 * viewModel. The notification switch writes through viewModel.settings in a coroutine on scope.
 */
package com.market.pro.ui.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.orangeColor
import com.market.pro.ui.theme.purpleColor
import com.market.pro.ui.theme.tealColor
import com.market.pro.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Emits no UI itself; the returned builder must be applied inside a lazy list's content block.
 */
@Composable
@Suppress("FunctionName")
fun ProfileSettingsItem(
    colorScheme: State<String>,
    showAppearance: MutableState<Boolean>,
    language: State<String>,
    scope: CoroutineScope,
    viewModel: MainViewModel,
    notificationsEnabled: State<Boolean>,
    onNavigate: (String) -> Unit,
): LazyListScope.() -> Unit = {
    item {
        SectionLabel("Настройки")
        GroupCard {
            // The label maps "light" and "system" to their own texts, and any other value falls to
            // the dark label. The remember call has no keys, so the action keeps the first
            // showAppearance instance it sees.
            NavRow(
                "Внешний вид", Icons.Filled.Brush, purpleColor,
                when (colorScheme.value) { "light" -> "Светлая"; "system" -> "Авто"; else -> "Тёмная" },
                onClick = remember { ShowAppearanceAction(showAppearance) }
            )
            RowDivider()
            SettingRow("Язык", Icons.Filled.Language, tealColor) {
                LanguageToggle(language.value, SetLanguageAction(scope, viewModel))
            }
            RowDivider()
            SettingRow("Уведомления", Icons.Filled.Notifications, orangeColor, onClick = { onNavigate("notification_settings") }) {
                // The checked state comes only from notificationsEnabled, so the switch moves only
                // after setNotifications changes that state. Tapping the row itself navigates
                // instead.
                Switch(
                    checked = notificationsEnabled.value,
                    onCheckedChange = { v ->
                        scope.launch { viewModel.settings.setNotifications(v) }
                    },
                    colors = SwitchDefaults.colors(checkedTrackColor = accent, checkedThumbColor = Color.White)
                )
            }
        }
    }
}
