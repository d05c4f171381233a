/*
 * Presents the notes screen as a navigation destination, sharing the main view model and mapping
 * its back action onto the host controller's popBackStack.
 */
package com.market.pro

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.market.pro.ui.notes.NotesScreen
import com.market.pro.viewmodel.MainViewModel

internal class NotesComposable(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(
        entry: NavBackStackEntry
    ) {
        NotesScreen(
            viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
