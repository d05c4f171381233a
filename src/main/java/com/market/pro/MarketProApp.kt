/*
 * Decides whether the user sees login or a role's tabs, and keeps that choice in step with the
 * view model's session. The nav graph gives the shared view model to every screen and connects
 * screens that open one another. Two effects watch the token, the role and the current route. One
 * moves between login and the first tab. The other replays a launch quick action once a user is
 * in. Both need the NavHost to have placed a first entry, since they read the current back stack
 * entry or route before doing anything.
 */
package com.market.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.market.pro.ui.orders.OrdersScreen
import com.market.pro.ui.products.ProductsScreen
import com.market.pro.ui.profile.ProfileScreen
import com.market.pro.ui.sales.SalesScreen
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.warehouse.WarehouseScreen
import com.market.pro.util.AppRole
import com.market.pro.viewmodel.MainViewModel

/** The bottom-bar tabs a role may see, in bar order; Profile always. */
fun tabsFor(role: AppRole): List<Screen> = listOfNotNull(
    Screen.Dashboard.takeIf { role.canSeeDashboard },
    Screen.Products.takeIf { role.canSeeProducts },
    Screen.Sales.takeIf { role.canSeeSales },
    Screen.Warehouse.takeIf { role.canSeeWarehouse },
    Screen.Profile,
)

/**
 * The nav graph and its bottom bar. Login leaves for the role's first tab; when the session ends
 * the app returns to login. A quick action opens its screen once a role that may see it is in.
 */
@Composable
fun MarketProApp(viewModel: MainViewModel, quickAction: String? = null) {
    // Remembered across recompositions, so every navigate call and both effects act on this one
    // back stack.
    val navController = rememberNavController()
    // Token and role are read as Compose state, so a login, a logout or a role change recomposes
    // the bar and restarts the effects keyed on them.
    val token by viewModel.token.collectAsState()
    val role by viewModel.role.collectAsState()
    // Built again on each recomposition from the current role; tabsFor always adds Profile, so
    // first() below never meets an empty list.
    val tabs = tabsFor(role)
    // The start is fixed at the first composition; later changes navigate.
    val start = remember { if (token == null) "login" else tabs.first().route }
    // Seeded once from the launch value and set to null when consumed, so a quick action is acted
    // on at most once.
    var pendingAction by remember { mutableStateOf(quickAction) }
    val entry by navController.currentBackStackEntryAsState()
    // Null until the NavHost has placed an entry; on the product screen it is the pattern
    // "product/{id}", not the filled path.
    val route = entry?.destination?.route

    // Restarts only when the token changes, so a role change alone does not move the user here.
    LaunchedEffect(token) {
        // Before the graph has any entry there is nothing to navigate from, so this run ends and
        // waits for the next token change.
        val current = navController.currentBackStackEntry?.destination?.route ?: return@LaunchedEffect
        if (token == null && current != "login") {
            // Logout: any screen other than login is replaced by login.
            navController.navigate("login", StartDestinationNavOptions)
        } else if (token != null && current == "login") {
            // The token arrived while login is shown, so go to the first tab of the role the view
            // model holds at this moment.
            navController.navigate(tabsFor(viewModel.role.value).first().route, LoginNavOptions)
        }
    }
    // Keyed on all three, so an action from a logged-out launch waits until the token is set and a
    // route other than login is shown.
    LaunchedEffect(token, role, route) {
        val action = pendingAction ?: return@LaunchedEffect
        if (token == null || route == null || route == "login") return@LaunchedEffect
        // Cleared before the checks below, so an action the role may not see, or any other string,
        // is dropped and not retried.
        pendingAction = null
        when (action) {
            "add_expense" -> if (role.canSeeExpenses) {
                viewModel.pendingAction.value = action
                navController.navigate("expenses")
            }
            "reports", "export_pdf" -> if (role.canSeeDashboard) {
                if (action == "export_pdf") viewModel.pendingAction.value = action
                BottomBarNavigateAction(navController, Screen.Dashboard).invoke()
            }
        }
    }

    Scaffold(
        bottomBar = {
            if (tabs.any { it.route == route }) {
                NavigationBar(containerColor = surface1) {
                    // Items keep tabsFor order; an item is selected only on an exact route match.
                    tabs.forEach { screen ->
                        NavigationBarItem(
                            selected = route == screen.route,
                            onClick = BottomBarNavigateAction(navController, screen),
                            icon = { Icon(screen.icon, screen.label) },
                            label = { Text(screen.label) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = Color.White, indicatorColor = accent,
                                selectedTextColor = accent, unselectedIconColor = textMuted,
                                unselectedTextColor = textMuted
                            )
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = start, modifier = Modifier.padding(padding)) {
            // LoginRoute is built with the view model and then called with this composable scope
            // and the back stack entry.
            composable("login") { LoginRoute(viewModel)(this, it) }
            composable(Screen.Dashboard.route) { with(DashboardComposable(viewModel)) { Content(it) } }
            composable(Screen.Products.route) {
                // An id of 42 becomes "product/42", which the IntType route below accepts.
                ProductsScreen(viewModel, onOpen = { id -> navController.navigate("product/$id") })
            }
            // The id segment is declared IntType, so the detail screen reads it as an Int from its
            // entry.
            composable("product/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                ProductDetailRoute(viewModel, navController)(this, it)
            }
            composable(Screen.Sales.route) { SalesScreen(viewModel) }
            composable(Screen.Warehouse.route) { WarehouseScreen(viewModel) }
            composable(Screen.Profile.route) {
                // A route passed up by ProfileScreen must be one of the routes registered in this
                // graph, such as "accounts" or "settings".
                ProfileScreen(viewModel, onNavigate = { navController.navigate(it) })
            }
            // These screens also get navController; with(...) brings each object's Content into
            // scope and calls it with the back stack entry.
            composable("accounts") { with(AccountSwitcherComposable(viewModel, navController)) { Content(it) } }
            composable("analytics") { with(AnalyticsComposable(viewModel, navController)) { Content(it) } }
            composable("employees") { with(EmployeesComposable(viewModel, navController)) { Content(it) } }
            composable("employee_stats") { with(EmployeeStatsComposable(viewModel, navController)) { Content(it) } }
            composable("notes") { with(NotesComposable(viewModel, navController)) { Content(it) } }
            composable("notification_settings") {
                with(NotificationSettingsComposable(viewModel, navController)) { Content(it) }
            }
            composable("returns") { with(ReturnsComposable(viewModel, navController)) { Content(it) } }
            composable("settings") { with(SettingsComposable(viewModel, navController)) { Content(it) } }
            composable("suppliers") { SuppliersRoute(viewModel, navController)(this, it) }
            composable("debtors") { DebtorsRoute(viewModel, navController)(this, it) }
            // The route the add_expense quick action opens.
            composable("expenses") { ExpensesRoute(viewModel, navController)(this, it) }
            // Orders goes back by popping one entry through OrdersBackAction.
            composable("orders") { OrdersScreen(viewModel, OrdersBackAction(navController)) }
        }
    }
}
