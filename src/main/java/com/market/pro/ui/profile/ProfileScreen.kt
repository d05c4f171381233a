/*
 * Builds the profile tab: a header card with avatar initial, name, username and role badge, then
 * section, settings and account items, plus dialogs for appearance, server address and logout.
 * Values come from the view model's flows, and three remembered booleans decide which dialog is
 * open. Those flags, with the coroutine scope and the navigation callback, are handed to the item
 * builders, which open a dialog by setting its flag. The dialogs are composed after the list and
 * close by setting their flag back to false.
 */
package com.market.pro.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.hexToColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@Composable
fun ProfileScreen(viewModel: MainViewModel, onNavigate: (String) -> Unit = {}) {
    val user by viewModel.user.collectAsState()
    val role by viewModel.role.collectAsState()
    val userName by viewModel.userName.collectAsState()
    // Each collectAsState gets an initial value, so until the settings flows emit, the screen
    // shows dark theme, Russian and notifications on. These stay as State objects rather than
    // delegated values and are passed that way to the builders below.
    val colorScheme = viewModel.settings.themeMode.collectAsState("dark")
    val language = viewModel.settings.language.collectAsState("ru")
    val notificationsEnabled = viewModel.settings.notificationsEnabled.collectAsState(true)
    val accounts = viewModel.accountManager.accounts.collectAsState()
    val serverUrl = viewModel.serverUrl.collectAsState()
    // Each flag shows one dialog while true; builders and dialogs share these holders, so a change
    // from either side is seen by both.
    val showAppearance = remember { mutableStateOf(false) }
    val showServer = remember { mutableStateOf(false) }
    val showLogout = remember { mutableStateOf(false) }
    // Scope owned by this screen, used to run the suspending settings writes from click handlers;
    // it outlives a closed dialog, so a write started there is not cut short by closing it.
    val scope = rememberCoroutineScope()

    val sections = ProfileSectionsItem(role, onNavigate)
    val settingsItem = ProfileSettingsItem(
        colorScheme, showAppearance, language, scope, viewModel, notificationsEnabled, onNavigate
    )
    val accountsItem = ProfileAccountsItem(onNavigate, role, accounts, serverUrl, showServer, showLogout)
    // The role colour fills the avatar and, at 15% alpha, the badge behind the role name.
    val roleColor = hexToColor(role.colorHex)
    // A signed-in user's displayName wins; otherwise the separately collected userName is shown.
    val name = user?.displayName ?: userName

    LazyColumn(
        Modifier.fillMaxSize().background(background),
        contentPadding = PaddingValues(16.dp)
    ) {
        item {
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier.size(60.dp).clip(RoundedCornerShape(30.dp)).background(roleColor),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        name.trim().firstOrNull()?.uppercase() ?: "?",
                        color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(name, color = textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                    // The @username line appears only when a user object is present.
                    user?.let { Text("@${it.username}", color = textMuted, fontSize = 13.sp) }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        role.displayName,
                        Modifier.clip(RoundedCornerShape(6.dp)).background(roleColor.copy(alpha = 0.15f))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        color = roleColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
        item { with(sections) { Content() } }
        // settingsItem is called on the list scope itself, so it can add its own list items, while
        // accountsItem draws inside one item and sections share another.
        settingsItem(this)
        item { accountsItem(this) }
    }

    if (showAppearance.value) {
        AlertDialog(
            onDismissRequest = { showAppearance.value = false },
            title = { Text("Внешний вид") },
            text = {
                Column {
                    // Each option pairs a stored value with its label; tapping a row starts the
                    // settings write and closes the dialog at once, without waiting for the write
                    // to finish.
                    listOf("dark" to "Тёмная", "light" to "Светлая", "system" to "Системная").forEach { (v, label) ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                scope.launch { viewModel.settings.setColorScheme(v) }
                                showAppearance.value = false
                            }.padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick = null leaves the row's clickable as the only tap handler;
                            // the button just shows whether the stored value equals this option.
                            RadioButton(
                                selected = colorScheme.value == v, onClick = null,
                                colors = RadioButtonDefaults.colors(selectedColor = accent)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(label, color = textPrimary)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showAppearance.value = false }) { Text("Закрыть") } },
            containerColor = surface1, titleContentColor = textPrimary
        )
    }

    if (showServer.value) {
        // Remembered inside the if, so the draft is dropped when the dialog leaves composition and
        // starts again from the current server URL each time it opens.
        val url = remember { mutableStateOf(serverUrl.value) }
        AlertDialog(
            onDismissRequest = { showServer.value = false },
            title = { Text("Сервер") },
            text = {
                OutlinedTextField(
                    value = url.value, onValueChange = ServerUrlChangeAction(url),
                    label = { Text("Адрес сервера") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                        focusedBorderColor = accent, unfocusedBorderColor = border, cursorColor = accent
                    )
                )
            },
            confirmButton = {
                TextButton(onClick = ConnectServerAction(viewModel, { showServer.value = false }, url)) {
                    Text("Подключить", color = accent)
                }
            },
            dismissButton = { TextButton(onClick = { showServer.value = false }) { Text("Отмена") } },
            containerColor = surface1, titleContentColor = textPrimary
        )
    }

    if (showLogout.value) {
        // The same dismiss action serves both an outside tap and the Отмена button, so both close
        // the dialog the same way.
        AlertDialog(
            onDismissRequest = DismissLogoutAction(showLogout),
            title = { Text("Выйти из аккаунта?") },
            confirmButton = {
                TextButton(onClick = LogoutConfirmAction(viewModel, showLogout)) { Text("Выйти", color = redColor) }
            },
            dismissButton = { TextButton(onClick = DismissLogoutAction(showLogout)) { Text("Отмена") } },
            containerColor = surface1, titleContentColor = textPrimary
        )
    }
}
