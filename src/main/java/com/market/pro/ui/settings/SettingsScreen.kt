/*
 * Builds the main settings screen as a LazyColumn inside a Scaffold with a back button. The screen
 * collects the server address, user name and display preferences as State objects and passes them,
 * with the draft URL, the coroutine scope and the logout dialog flag, to SettingsLazyListContent,
 * which fills the list. Outside the Scaffold it shows a logout confirmation dialog whenever the
 * shared showLogoutDialog flag is true.
 */
package com.market.pro.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textPrimary
import com.market.pro.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // Seeded once from the current server address; with no key, later changes to serverUrl do not
    // overwrite what the user is editing.
    val url = remember { mutableStateOf(viewModel.serverUrl.value) }
    val serverUrl = viewModel.serverUrl.collectAsState()
    val userName = viewModel.userName.collectAsState()
    val compact = viewModel.settings.compactMode.collectAsState(initial = false)
    val showAmounts = viewModel.settings.showAmounts.collectAsState(initial = true)
    val biometric = viewModel.settings.biometricLock.collectAsState(initial = false)
    val scope = rememberCoroutineScope()
    val showLogoutDialog = remember { mutableStateOf(false) }
    // The State holders are passed unread, so their values are read only where the list content
    // uses them.
    val settingsContent = SettingsLazyListContent(
        url, serverUrl, viewModel, userName, compact, scope, showAmounts, biometric, showLogoutDialog
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Настройки системы", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1, titleContentColor = textPrimary,
                    navigationIconContentColor = textPrimary)
            )
        },
        containerColor = background
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().background(background).padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) { settingsContent(this) }
    }

    // The dialog is drawn only while the flag is true; Cancel and dismissal share the same handler
    // built from that flag.
    if (showLogoutDialog.value) {
        val dismiss = SettingsLogoutDismiss(showLogoutDialog)
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = {
                TextButton(onClick = SettingsLogoutConfirm(viewModel, showLogoutDialog)) { Text("Выйти", color = redColor) }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text("Отмена") } },
            title = { Text("Выйти из аккаунта?") },
            containerColor = surface1
        )
    }
}
