/*
 * Builds the profile screen's "Разделы" group from the permissions of the given role. Content goes
 * through the sections in a fixed order and adds a row for each one whose role flag is true. Each
 * row holds a title, icon, color and click handler, and every click handler ends up calling
 * onNavigate, either through a helper action or with a route string. After the list is built, it
 * is drawn as a label followed by a card of rows.
 */
package com.market.pro.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Note
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.market.pro.ui.theme.blueColor
import com.market.pro.ui.theme.goldColor
import com.market.pro.ui.theme.grayColor
import com.market.pro.ui.theme.orangeColor
import com.market.pro.ui.theme.purpleColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.tealColor
import com.market.pro.util.AppRole

/**
 * Holds the role that decides which sections show and the callback that receives the navigation
 * target. Content is an extension on LazyItemScope, so it can only be called from inside a lazy
 * list item.
 */
internal class ProfileSectionsItem(
    private val role: AppRole,
    private val onNavigate: (String) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        // The order of the checks is the on-screen order. For example, a role that grants only
        // orders and settings gets the "Заявки" row above the "Настройки системы" row.
        val sections = buildList {
            if (role.canSeeAnalytics)
                // Each handler is remembered with onNavigate as its key, so it keeps the same
                // instance across recompositions until a different onNavigate is passed.
                add(
                    SectionRow(
                        "Аналитика",
                        Icons.Filled.BarChart,
                        purpleColor,
                        remember(onNavigate) { analyticsAction(onNavigate) },
                    )
                )
            if (role.canSeeOrders)
                add(
                    SectionRow(
                        "Заявки",
                        Icons.Filled.Assignment,
                        blueColor,
                        remember(onNavigate) { ordersAction(onNavigate) },
                    )
                )
            if (role.canSeeSuppliers)
                add(
                    SectionRow(
                        "Поставщики",
                        Icons.Filled.LocalShipping,
                        tealColor,
                        remember(onNavigate) { suppliersAction(onNavigate) },
                    )
                )
            if (role.canSeeExpenses)
                add(
                    SectionRow(
                        "Расходы компании",
                        Icons.Filled.CreditCard,
                        redColor,
                        remember(onNavigate) { expensesAction(onNavigate) },
                    )
                )
            if (role.canSeeReturns)
                add(
                    SectionRow(
                        "Возвраты",
                        Icons.Filled.SwapHoriz,
                        orangeColor,
                        remember(onNavigate) { returnsAction(onNavigate) },
                    )
                )
            // These later sections build their handler inline and pass a fixed route string
            // straight to onNavigate.
            if (role.canSeeDebtors)
                add(
                    SectionRow(
                        "Должники",
                        Icons.Filled.People,
                        orangeColor,
                        remember(onNavigate) {
                            { onNavigate("debtors") }
                        },
                    )
                )
            if (role.canSeeEmployees)
                add(
                    SectionRow(
                        "Сотрудники",
                        Icons.Filled.Groups,
                        purpleColor,
                        remember(onNavigate) {
                            { onNavigate("employees") }
                        },
                    )
                )
            if (role.canSeeNotes)
                add(
                    SectionRow(
                        "Заметки",
                        Icons.Filled.Note,
                        goldColor,
                        remember(onNavigate) {
                            { onNavigate("notes") }
                        },
                    )
                )
            if (role.canSeeSettings)
                add(
                    SectionRow(
                        "Настройки системы",
                        Icons.Filled.Settings,
                        grayColor,
                        remember(onNavigate) {
                            { onNavigate("settings") }
                        },
                    )
                )
        }

        // If the role grants no section, nothing is drawn, not even the label.
        if (sections.isNotEmpty()) {
            SectionLabel("Разделы")
            GroupCard {
                // Rows are drawn inside one card in the order they were added.
                sections.forEach { item ->
                    SectionRowContent(item.title, item.icon, item.color, item.onClick)
                }
            }
        }
    }
}
