/*
 * Building blocks for the settings screens: a rounded card container, a labelled switch row,
 * section and footer texts, the server address editor and a connection status summary.
 * ServerSettingsSection edits a draft address passed in as MutableState, shows the active address
 * beside it, and only hands the draft to viewModel.connect when the button is pressed.
 * ConnectionCard works out its status from the view model's token and error flows rather than from
 * any stored flag. Colours come from the palette getters, so the parts follow the light or dark
 * choice.
 */
package com.market.pro.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.ui.profile.ServerUrlChangeAction
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.viewmodel.MainViewModel

@Composable
fun SettingsHeader() {
    Text("Сервер, подключение и вид приложения", color = textMuted, fontSize = 13.sp)
}

@Composable
fun ServerSettingsSection(url: MutableState<String>, serverUrl: State<String>, viewModel: MainViewModel) {
    // Keyed on the url state object, so the same change handler is reused across recompositions
    // and replaced only when a different state is passed in.
    val onUrlChange = remember(url) { ServerUrlChangeAction(url) }
    SectionHeader(title = "Сервер")
    SettingsCard {
        OutlinedTextField(
            value = url.value, onValueChange = onUrlChange,
            label = { Text("Адрес сервера") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = accent, unfocusedBorderColor = border,
                focusedTextColor = textPrimary, unfocusedTextColor = textPrimary)
        )
        Spacer(Modifier.height(6.dp))
        // Shows the address currently in use, which stays as it is while the draft above is edited
        // until a connect succeeds in changing it.
        Text("Текущий: ${serverUrl.value}", color = textMuted, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        // Passes the draft text exactly as typed, with check = true; the field's own value is not
        // trimmed or validated here.
        Button(
            onClick = { viewModel.connect(url.value, check = true) }, modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White)
        ) { Text("Подключить") }
    }
}

@Composable
fun LogoutSectionHeader() {
    SectionHeader(title = "Аккаунт")
}

@Composable
fun LogoutButtonText() {
    Text("Выйти из аккаунта", color = Color.White, fontWeight = FontWeight.SemiBold)
}

@Composable
fun SettingsFooter() {
    Text("Market Pro 1.0", color = textMuted, fontSize = 12.sp, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
}

@Composable
fun SectionHeader(title: String) {
    Text(title, color = textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 8.dp))
}

@Composable
fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters: clip comes before background so the fill takes the 14 dp rounded
    // shape, and the padding after background sits inside the coloured area.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1).padding(16.dp),
        content = content
    )
}

@Composable
fun SwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title all the space left over, pushing the switch to the end of the
        // row.
        Text(title, color = textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Switch(
            checked = checked, onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = accent)
        )
    }
}

@Composable
fun ConnectionCard(viewModel: MainViewModel, userName: State<String>) {
    val serverUrl by viewModel.serverUrl.collectAsState()
    val token by viewModel.token.collectAsState()
    val error by viewModel.error.collectAsState()
    // Connected only when a token exists and no error is set. Example: a token with an error
    // message still shows "Нет связи" in red, and so does a missing token with no error.
    val connected = token != null && error == null
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        InfoRow("Сервер", serverUrl)
        // A blank or whitespace-only user name shows as a dash.
        InfoRow("Пользователь", userName.value.ifBlank { "—" })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Статус", color = textMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
            Text(if (connected) "Подключено" else "Нет связи", color = if (connected) accent else redColor,
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = textPrimary, fontSize = 13.sp)
    }
}
