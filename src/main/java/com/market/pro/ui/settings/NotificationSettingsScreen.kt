/*
 * Lets the user edit notification preferences: a daily summary switch with its send hour, a
 * large-sale switch with an amount threshold, a vibration switch, and a button that sends a test
 * notification. Each control reads one flow from viewModel.settings through collectAsState and
 * writes back by launching that setting's setter in the screen's coroutine scope, so the flows
 * drive what is shown and nothing else is held locally. The only local state is thresholdText,
 * which keeps the user's raw typing apart from the stored number. On first composition the screen
 * also asks for the notification-posting permission.
 */
package com.market.pro.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.service.NotificationService
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedQty
import com.market.pro.viewmodel.MainViewModel
import kotlinx.coroutines.launch
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = viewModel.settings
    // Each initial value is shown only until its flow first emits, so the screen briefly shows
    // these defaults before the stored values arrive.
    val summary by settings.summaryNotify.collectAsState(initial = true)
    val hour by settings.summaryHour.collectAsState(initial = 20)
    val largeSale by settings.largeSaleNotify.collectAsState(initial = true)
    val threshold by settings.largeSaleThreshold.collectAsState(initial = 5000.0)
    val vibration by settings.vibration.collectAsState(initial = true)
    // Raw contents of the threshold field; it starts empty and is filled by the effect below once
    // a threshold arrives.
    var thresholdText by remember { mutableStateOf("") }
    // Follows the stored threshold unless the field already reads as that number.
    LaunchedEffect(threshold) {
        // Example: typing "1500,5" stores 1500.5, the flow sends 1500.5 back, and the parsed text
        // already equals it, so the field keeps "1500,5" rather than being rewritten by
        // formattedQty. On first composition this runs with the 5000.0 placeholder and runs again
        // when the stored value differs.
        if (thresholdText.replace(",", ".").toDoubleOrNull() != threshold) thresholdText = threshold.formattedQty()
    }

    // The launcher must be registered during composition, before it is launched;
    // PermissionResultHandler receives the grant or denial.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultHandler)
    // Keyed on Unit, so the request is made each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Уведомления", fontWeight = FontWeight.Bold) },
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
        Column(
            Modifier.fillMaxSize().background(background).padding(pad).verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingsCard {
                SwitchRow("Итоги дня", summary) { v -> scope.launch { settings.setSummaryNotify(v) } }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Время отправки", color = textMuted, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    // The hour is kept within 0..23 only by disabling the buttons at the ends;
                    // each step writes hour ± 1 based on the hour currently displayed.
                    IconButton(onClick = { scope.launch { settings.setSummaryHour(hour - 1) } }, enabled = hour > 0) {
                        Icon(Icons.Filled.Remove, "Раньше", tint = textPrimary)
                    }
                    // Locale.US keeps ASCII digits whatever the device locale, and %02d pads, so 9
                    // shows as "09:00".
                    Text(String.format(Locale.US, "%02d:00", hour), color = textPrimary, fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold)
                    IconButton(onClick = { scope.launch { settings.setSummaryHour(hour + 1) } }, enabled = hour < 23) {
                        Icon(Icons.Filled.Add, "Позже", tint = textPrimary)
                    }
                }
            }
            SettingsCard {
                SwitchRow("Крупные продажи", largeSale) { v -> scope.launch { settings.setLargeSaleNotify(v) } }
                // Every keystroke updates the text, but only a positive, finite number is stored.
                // A comma is read as a decimal point, so "7,5" stores 7.5, while "", "0", "-3" or
                // "abc" leave the stored threshold unchanged.
                OutlinedTextField(
                    value = thresholdText,
                    onValueChange = { text ->
                        thresholdText = text
                        val v = text.replace(",", ".").toDoubleOrNull()
                        if (v != null && v > 0 && v.isFinite()) scope.launch { settings.setLargeSaleThreshold(v) }
                    },
                    label = { Text("Порог, сом") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = accent, unfocusedBorderColor = border,
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary)
                )
            }
            SettingsCard {
                SwitchRow("Вибрация", vibration) { v -> scope.launch { settings.setVibration(v) } }
            }
            // Sends immediately with the current context; nothing here checks the permission
            // result first.
            Button(
                onClick = { NotificationService.sendTest(context) }, modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White)
            ) { Text("Отправить тест") }
        }
    }
}
