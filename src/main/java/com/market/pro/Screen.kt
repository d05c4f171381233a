/*
 * Defines the app's fixed set of five screens, each a singleton that pairs a route key with a
 * Russian display label and a Material icon.
 */
package com.market.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Because the class is sealed, the five objects below are its only subclasses, so a when over
 * Screen can be exhaustive without an else branch.
 */
sealed class Screen(val route: String, val label: String, val icon: ImageVector) {
    object Dashboard : Screen("dashboard", "Обзор", Icons.Default.Dashboard)
    object Products : Screen("products", "Товары", Icons.Default.Inventory2)
    object Sales : Screen("sales", "Продажи", Icons.Default.Receipt)
    object Warehouse : Screen("warehouse", "Склад", Icons.Default.Warehouse)
    object Profile : Screen("profile", "Профиль", Icons.Default.AccountCircle)
}
