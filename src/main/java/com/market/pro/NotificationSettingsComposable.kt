/*
 * Displays the notification settings screen with the shared view model. When the screen asks to go
 * back, it returns to whatever destination lies below it on the back stack.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.settings.NotificationSettingsScreen
import com.market.pro.viewmodel.MainViewModel

internal class NotificationSettingsComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        NotificationSettingsScreen(
            viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
