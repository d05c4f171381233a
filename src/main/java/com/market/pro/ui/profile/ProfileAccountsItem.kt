/*
 * Draws the account section of a profile list: a label, then a card with rows for switching
 * accounts, for the server when the role allows, and for logging out. Account and server state are
 * read during composition, so a change to either redraws the rows. The server and logout rows only
 * set their flags to true and never set them back to false.
 */
package com.market.pro.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Storage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.market.pro.data.models.SavedAccount
import com.market.pro.ui.theme.blueColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.tealColor
import com.market.pro.util.AppRole

class ProfileAccountsItem(
    private val onNavigate: (String) -> Unit,
    private val role: AppRole,
    private val accounts: State<List<SavedAccount>>,
    private val serverUrl: State<String>,
    private val showServer: MutableState<Boolean>,
    private val showLogout: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionLabel("Аккаунт")
        GroupCard {
            // The subtitle shows the size of the saved-account list, so three accounts give "3
            // сохр.".
            NavRow(
                title = "Сменить аккаунт", icon = Icons.Filled.AccountCircle,
                iconColor = blueColor,
                subtitle = "${accounts.value.size} сохр.",
                onClick = NavigateToAccountsAction(onNavigate),
            )
            // The server row and the divider above it appear only when the role's canSeeSettings
            // is true, so other roles get two rows and one divider.
            if (role.canSeeSettings) {
                RowDivider()
                NavRow(
                    title = "Сервер", icon = Icons.Filled.Storage,
                    iconColor = tealColor, subtitle = serverUrl.value,
                    onClick = { showServer.value = true },
                )
            }
            RowDivider()
            NavRow(
                title = "Выйти", icon = Icons.Filled.Logout,
                iconColor = redColor, subtitleColor = redColor,
                showChevron = false,
                onClick = { showLogout.value = true },
            )
        }
    }
}
