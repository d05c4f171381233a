/*
 * Lists the saved accounts from the view model's account manager, or shows an empty-state message
 * when there are none. AccountSwitcherScreen collects two state flows, the account list and the
 * current token, and recomposes when either changes. A row is marked active when its token equals
 * the current token. Tapping a row asks the account manager to switch to that account and then
 * calls onBack, so the screen closes after switching. The delete button calls remove with the
 * account's id and server URL. AccountRow draws one entry, and BottomNoteCard draws the hint shown
 * under the list or the empty message.
 */
package com.market.pro.ui.accounts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.market.pro.data.models.SavedAccount
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.hexToColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.AppRole
import com.market.pro.viewmodel.MainViewModel

@Composable
fun AccountSwitcherScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit = {}
) {
    // collectAsState is called without an initial value, so it takes the flow's current value and
    // keeps the screen updated while it is in the composition; after a remove, the list redraws
    // once the flow emits.
    val accounts     by viewModel.accountManager.accounts.collectAsState()
    // Every account whose token equals this value is drawn as active. That row shows a check mark
    // instead of a delete button.
    val currentToken by viewModel.token.collectAsState()

    Scaffold(
        containerColor = background,
        topBar = {
            TopAppBar(
                title = { Text("Аккаунты", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, "Назад")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor            = surface1,
                    navigationIconContentColor = textPrimary,
                    titleContentColor          = textPrimary
                )
            )
        }
    ) { padding ->
        if (accounts.isEmpty()) {
            // The Scaffold inner padding is applied before the extra 24.dp, so the content clears
            // the top bar and is then inset further.
            Column(
                // background закрываем весь экран — не только пустое сообщение
                modifier = Modifier.fillMaxSize().background(background)
                    .padding(padding).padding(24.dp),
                verticalArrangement   = Arrangement.Center,
                horizontalAlignment   = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector        = Icons.Filled.AccountCircle,
                    contentDescription = null,
                    modifier           = Modifier.size(64.dp),
                    tint               = textMuted
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text     = "Нет сохранённых аккаунтов",
                    color    = textMuted,
                    fontSize = 15.sp
                )
                Spacer(Modifier.height(20.dp))
                BottomNoteCard()
            }
        } else {
            // background comes before padding(padding), so the strip behind the top bar inset is
            // painted as well.
            LazyColumn(
                modifier            = Modifier.fillMaxSize().background(background).padding(padding),
                contentPadding      = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // No key is given, so rows are tracked by position; removing an account shifts the
                // rows below it up by one.
                items(accounts) { account ->
                    AccountRow(
                        account  = account,
                        isActive = account.token == currentToken,
                        onClick  = {
                            viewModel.accountManager.switchTo(account)
                            onBack()
                        },
                        onDelete = { viewModel.accountManager.remove(account.id, account.serverUrl) }
                    )
                }
                // The note is added as the last list item, so it scrolls with the accounts instead
                // of staying pinned.
                item { BottomNoteCard() }
            }
        }
    }
}

@Composable
private fun AccountRow(
    account: SavedAccount,
    isActive: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    // The raw role string is resolved through AppRole.fromRaw. Its colorHex becomes the colour for
    // both the avatar background and the role label.
    val role      = AppRole.fromRaw(account.role)
    val roleColor = hexToColor(role.colorHex)
    // The name is trimmed first, then its first character is upper-cased; for example, "  anna "
    // gives "A". An empty or blank name has no first character, so the avatar shows "?".
    val safeLetter = account.displayName.trim().firstOrNull()?.toString()?.uppercase() ?: "?"

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(surface1)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // ── Аватар ────────────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(roleColor),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text       = safeLetter,
                color      = Color.White,
                fontSize   = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.width(12.dp))

        // ── Инфо ──────────────────────────────────────────────────────────
        Column(
            modifier            = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text       = account.displayName,
                color      = textPrimary,
                fontSize   = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text     = "@${account.username}",
                color    = textMuted,
                fontSize = 12.sp
            )
            Text(
                text       = role.displayName,
                color      = roleColor,
                fontSize   = 11.sp,
                fontWeight = FontWeight.Medium
            )
        }

        Spacer(Modifier.width(8.dp))

        // ── Действие справа ───────────────────────────────────────────────
        if (isActive) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector        = Icons.Filled.CheckCircle,
                    contentDescription = "Активен",
                    tint               = accent,
                    modifier           = Modifier.size(24.dp)
                )
                Text("активен", color = accent, fontSize = 10.sp)
            }
        } else {
            // This IconButton sits inside the row's clickable area; a tap on it triggers onDelete,
            // not the row's switch action.
            IconButton(onClick = onDelete) {
                Icon(
                    imageVector        = Icons.Filled.Delete,
                    contentDescription = "Удалить",
                    tint               = textMuted,
                    modifier           = Modifier.size(20.dp)
                )
            }
        }
    }
}

/**
 * Shows a fixed hint telling the user to add an account by signing in with another login on the
 * sign-in screen, on the same surface colour and corner style as the account rows.
 */
@Composable
private fun BottomNoteCard() {
    Box(
        modifier         = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surface1)
            .padding(14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text     = "Добавьте аккаунт, войдя через другой логин на экране входа",
            color    = textMuted,
            fontSize = 12.sp
        )
    }
}
