package com.market.pro.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.viewmodel.MainViewModel

@Composable
fun LoginScreen(viewModel: MainViewModel) {
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val accounts by viewModel.accountManager.accounts.collectAsState()
    var url by remember { mutableStateOf(viewModel.serverUrl.value) }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var formError by remember { mutableStateOf<String?>(null) }

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
        focusedContainerColor = surface1, unfocusedContainerColor = surface1,
        focusedBorderColor = accent, unfocusedBorderColor = border, cursorColor = accent,
        focusedLabelColor = accent, unfocusedLabelColor = textMuted
    )

    Column(
        Modifier.fillMaxSize().background(background).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Market Pro", color = accent, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Text("Вход в систему", color = textMuted, fontSize = 15.sp)
        OutlinedTextField(
            value = url, onValueChange = { url = it; formError = null },
            modifier = Modifier.fillMaxWidth(), label = { Text("Сервер") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            shape = RoundedCornerShape(12.dp), colors = fieldColors
        )
        OutlinedTextField(
            value = login, onValueChange = { login = it; formError = null },
            modifier = Modifier.fillMaxWidth(), label = { Text("Логин") }, singleLine = true,
            shape = RoundedCornerShape(12.dp), colors = fieldColors
        )
        OutlinedTextField(
            value = password, onValueChange = { password = it; formError = null },
            modifier = Modifier.fillMaxWidth(), label = { Text("Пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            shape = RoundedCornerShape(12.dp), colors = fieldColors
        )
        // The form refuses empty fields itself; only a complete form reaches the server.
        (formError ?: error)?.let {
            Text(it, color = redColor, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        Button(
            onClick = {
                formError = when {
                    url.isBlank() -> "Введите адрес сервера"
                    login.isBlank() -> "Введите логин"
                    password.isBlank() -> "Введите пароль"
                    else -> null
                }
                if (formError == null) viewModel.login(url.trim(), login.trim(), password)
                else viewModel.clearError()
            },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White)
        ) {
            Text("Войти", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        if (loading) CircularProgressIndicator(color = accent)
        if (accounts.isNotEmpty()) {
            Text(
                "Вход под другим логином добавит его к сохранённым аккаунтам",
                color = textMuted, fontSize = 13.sp, textAlign = TextAlign.Center
            )
        }
    }
}
