/*
 * Lists suppliers and lets the user add or delete them through dialogs. On entry the screen asks
 * the view model to load suppliers, then draws from its suppliers, isLoading and error flows. A
 * spinner shows only while loading with an empty list, an empty message shows when there are no
 * suppliers, and the list shows otherwise. Two pieces of local state drive the dialogs: showAdd
 * opens AddSupplierDialog, whose save calls createSupplier, and deleteTarget holds the supplier
 * picked for removal until the user confirms, which calls deleteSupplier with its id, or cancels.
 * Every dialog action clears its own state, which closes the dialog.
 */
package com.market.pro.ui.suppliers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.Supplier
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.tealColor
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuppliersScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // Keyed on Unit, so the load starts once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadSuppliers() }
    val suppliers by viewModel.suppliers.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    var showAdd by remember { mutableStateOf(false) }
    var deleteTarget by remember { mutableStateOf<Supplier?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Поставщики") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
                actions = {
                    IconButton(onClick = { showAdd = true }) { Icon(Icons.Filled.Add, "Добавить") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1, navigationIconContentColor = textPrimary,
                    titleContentColor = textPrimary, actionIconContentColor = textPrimary
                )
            )
        },
        containerColor = background
    ) { padding ->
        Column(Modifier.fillMaxSize().background(background).padding(padding)) {
            // Any error message stays above whichever branch below is shown, including the list.
            error?.let { Text(it, color = redColor, fontSize = 14.sp, modifier = Modifier.padding(16.dp)) }
            when {
                // A spinner replaces the content only when nothing has loaded yet; if a reload
                // runs while suppliers are already present, the list stays visible.
                loading && suppliers.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accent) }
                // Reached when the list is empty and loading has stopped, whether or not an error
                // was shown above.
                suppliers.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Text("Поставщиков нет", color = textMuted, fontSize = 15.sp)
                    }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The delete icon does not remove anything; it only records the supplier so
                    // the confirmation dialog below opens.
                    items(suppliers) { s -> SupplierRow(s) { deleteTarget = s } }
                }
            }
        }
    }

    if (showAdd) {
        // The dialog has already trimmed both fields; a blank phone is passed as null, and the
        // dialog is closed right after the create call is made.
        AddSupplierDialog(onDismiss = { showAdd = false }) { name, phone ->
            viewModel.createSupplier(name, phone.ifBlank { null })
            showAdd = false
        }
    }

    // The dialog appears only while a supplier is picked; confirming deletes by that supplier's id
    // and then clears the pick.
    deleteTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("Удалить поставщика?") },
            text = { Text(target.name, color = textPrimary) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteSupplier(target.id)
                    deleteTarget = null
                }) { Text("Удалить", color = redColor) }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("Отмена") } },
            containerColor = surface1, titleContentColor = textPrimary
        )
    }
}

@Composable
private fun SupplierRow(supplier: Supplier, onDelete: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 42 dp box with a 21 dp corner radius is a circle; its background is the teal tint at
        // 15% alpha.
        Box(
            Modifier.size(42.dp).clip(RoundedCornerShape(21.dp)).background(tealColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.LocalShipping, null, Modifier.size(20.dp), tint = tealColor) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(supplier.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // The phone line is left out entirely for a blank phone, so the name alone fills the
            // row.
            if (supplier.phone.isNotBlank()) Text(supplier.phone, color = textMuted, fontSize = 12.sp)
        }
        IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, "Удалить", tint = textMuted) }
    }
}

@Composable
private fun AddSupplierDialog(onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // Field state lives inside the dialog, so every time it opens the fields start empty again,
    // because closing removes the dialog from composition.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var nameError by remember { mutableStateOf<String?>(null) }
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
        focusedBorderColor = accent, unfocusedBorderColor = border, cursorColor = accent
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Новый поставщик") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Any edit to the name clears a previous "Введите название" error, which also
                // turns off the error outline.
                OutlinedTextField(
                    value = name, onValueChange = { name = it; nameError = null },
                    label = { Text("Название") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    isError = nameError != null, colors = colors
                )
                OutlinedTextField(
                    value = phone, onValueChange = { phone = it },
                    label = { Text("Телефон") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), colors = colors
                )
                // On save, a blank or spaces-only name sets this message instead of saving;
                // otherwise onSave gets the trimmed name and phone.
                nameError?.let { Text(it, color = redColor, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (name.isBlank()) nameError = "Введите название" else onSave(name.trim(), phone.trim())
            }) { Text("Сохранить", color = accent) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        containerColor = surface1, titleContentColor = textPrimary
    )
}
