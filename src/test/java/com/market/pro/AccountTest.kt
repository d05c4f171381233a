/*
 * Drives the account screens of the app through Compose UI tests built on AppTest, each starting
 * the app with app() for a role or a quick action. The local helpers poll with waitUntil and call
 * idle() on every round, so main-looper work queued by the app runs while the test waits. exact
 * matches whole texts, and y reads a node's vertical centre so rows can be compared by position.
 * Where one test starts the app twice, it calls viewModel.logout() in between so that the second
 * start signs in afresh.
 */
package com.market.pro

import android.content.pm.ShortcutManager
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.market.pro.ui.theme.Background
import com.market.pro.ui.theme.LightBackground
import com.market.pro.ui.theme.background
import com.market.pro.util.AppRole
import com.market.pro.util.formattedCurrency
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

@OptIn(ExperimentalTestApi::class)
class AccountTest : AppTest() {
    /**
     * The five bottom-bar labels in display order; filtering them by what is shown keeps this
     * order, so a cashier's result can be compared with an ordered three-item list.
     */
    private val tabs = listOf("Обзор", "Товары", "Продажи", "Склад", "Профиль")
    /**
     * onAllNodesWithText matches whole texts by default, so unlike has() a label such as "Обзор"
     * does not also match longer texts that contain it.
     */
    private fun ComposeUiTest.exact(t: String) = onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    /**
     * Reads the first match only and throws when there is none, so call it only after the text has
     * been waited for.
     */
    private fun ComposeUiTest.y(t: String) = onAllNodesWithText(t).fetchSemanticsNodes()[0].boundsInRoot.center.y
    /**
     * Ends as soon as the text is present or the first scrollable container can scroll to it;
     * fails after 15 s.
     */
    private fun ComposeUiTest.seek(t: String) = waitUntil(timeoutMillis = 15_000) { idle(); has(t) || scrollTo(t) }
    /**
     * Polls app state rather than the UI, idling the main looper between checks so view-model
     * coroutines can finish.
     */
    private fun ComposeUiTest.awaitTrue(f: () -> Boolean) = waitUntil(timeoutMillis = 15_000) { idle(); f() }

    @Test
    fun switchesBetweenSavedAccountsAndRemovesTheInactiveOne() = app("owner") {
        // The first "Выйти" opens a confirmation; the second uses last = true to press the
        // dialog's button rather than the profile's.
        click("Профиль"); click("Выйти"); click("Выйти", last = true)
        waitText("Войти")
        // Input 0 is the server address field, as LoginTest uses it, so the login and password
        // fields are inputs 1 and 2.
        onAllNodes(hasSetTextAction())[1].performTextInput("cashier")
        onAllNodes(hasSetTextAction())[2].performTextInput("cashier123")
        click("Войти")
        awaitTrue { activity.viewModel.role.value == AppRole.CASHIER }
        click("Профиль"); click("Сменить аккаунт")
        waitText("Алишер Каримов"); waitText("Мадина Саидова")
        assertEquals(1, onAllNodesWithText("активен").fetchSemanticsNodes().size)
        // The single active marker must sit closer to the cashier's row than to the owner's,
        // because the cashier is the account signed in now.
        assertTrue(abs(y("активен") - y("Мадина Саидова")) < abs(y("активен") - y("Алишер Каримов")))
        // Tapping a saved row switches the session without a password; the role and username
        // checks below confirm the change.
        click("Алишер Каримов")
        waitText("Обзор")
        assertEquals(AppRole.OWNER, activity.viewModel.role.value)
        assertEquals("owner", activity.viewModel.user.value?.username)
        click("Сменить аккаунт"); waitText("активен")
        assertTrue(abs(y("активен") - y("Алишер Каримов")) < abs(y("активен") - y("Мадина Саидова")))
        // clickIcon presses the first delete icon; the final check expects this to remove the
        // inactive cashier account and leave only the owner.
        clickIcon("Удалить")
        waitGone("Мадина Саидова")
        assertEquals(listOf("owner"), activity.viewModel.accountManager.accounts.value.map { it.username })
    }

    @Test
    fun profileShowsTheSectionsAndTabsItsRoleAllows() {
        // Every profile section in display order; filter keeps that order, so each expected subset
        // must be listed in the same order.
        val rows = listOf("Аналитика", "Заявки", "Поставщики", "Расходы компании", "Возвраты", "Должники",
            "Сотрудники", "Заметки", "Настройки системы")
        app("owner") {
            click("Профиль"); waitText("@owner")
            assertEquals(rows, rows.filter { exact(it) })
            assertEquals(tabs, tabs.filter { exact(it) })
        }
        activity.viewModel.logout() // a saved session would otherwise be restored by the next start
        app("cashier") {
            click("Профиль"); waitText("@cashier")
            assertEquals(listOf("Заявки", "Возвраты", "Заметки"), rows.filter { exact(it) })
            assertEquals(listOf("Товары", "Продажи", "Профиль"), tabs.filter { exact(it) })
            // Opening a section replaces the profile, so the "@cashier" handle disappears, and
            // going back brings it back.
            click("Возвраты"); waitGone("@cashier")
            clickIcon("Назад"); waitText("@cashier")
        }
    }

    @Test
    fun appearanceSwitchesBetweenLightAndDarkPalettes() = app("owner") {
        val settings = activity.viewModel.settings
        click("Профиль"); click("Внешний вид"); click("Светлая")
        // background is the theme's current colour, compared by equality; it changes only after
        // recomposition, hence the polling.
        awaitTrue { background == LightBackground }
        // first() reads the value stored now, so "light" proves that the choice was persisted as
        // well as shown.
        assertEquals("light", runBlocking { settings.themeMode.first() })
        click("Внешний вид"); click("Тёмная")
        awaitTrue { background == Background }
        assertEquals("dark", runBlocking { settings.themeMode.first() })
    }

    @Test
    fun systemSettingsShowTheConnectionStoreSwitchesAndLogOut() = app("owner") {
        val settings = activity.viewModel.settings
        click("Профиль"); click("Настройки системы")
        // The system screen replaces the profile, so the "@owner" handle is gone once it is open.
        seek("Подключено"); waitGone("@owner")
        assertTrue(has("Алишер Каримов"))
        // Input 0 is the server address; an address the app cannot reach should produce "Нет
        // связи", and restoring url should bring back "Подключено".
        onAllNodes(hasSetTextAction())[0].performTextReplacement("http://127.0.0.1:9/")
        click("Подключить"); seek("Нет связи")
        onAllNodes(hasSetTextAction())[0].performTextReplacement(url)
        click("Подключить"); seek("Подключено")
        // seek scrolls the switches into composition so that the isToggleable indices below exist.
        seek("Показывать суммы")
        // The two toggles are expected to be compact mode and show amounts: from their defaults
        // (off and on) one click each gives true and false, which the next check waits for.
        onAllNodes(isToggleable())[0].performClick()
        onAllNodes(isToggleable())[1].performClick()
        awaitTrue { runBlocking { settings.compactMode.first() && !settings.showAmounts.first() } }
        clickIcon("Назад"); click("Обзор")
        // With amounts hidden the dashboard masks sums as dots, so the formatted revenue from the
        // server must not appear.
        waitText("•••")
        assertFalse(has(api("api/reports/dashboard").asJsonObject["revenue"].asDouble.formattedCurrency()))
        click("Профиль"); click("Настройки системы")
        // click matches exactly, so "Выйти" skips "Выйти из аккаунта" and hits the confirmation
        // button.
        click("Выйти из аккаунта"); click("Выйти")
        waitText("Войти")
        assertNull(activity.viewModel.token.value)
    }

    @Test
    fun quickActionsOpenTheirScreensOnlyForRolesThatMaySeeThem() {
        app("owner", quickAction = "add_expense") {
            waitText("Новый расход")
            val shortcuts = activity.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts
            // The app registers three dynamic shortcuts, and each one's intent carries its own id
            // as the quick_action extra.
            assertEquals(setOf("add_expense", "reports", "export_pdf"), shortcuts.map { it.id }.toSet())
            shortcuts.forEach { assertEquals(it.id, it.intent!!.getStringExtra("quick_action")) }
        }
        activity.viewModel.logout() // each start below signs in afresh
        app("owner", quickAction = "export_pdf") { waitText("Отчёт в PDF") }
        activity.viewModel.logout()
        app("cashier", quickAction = "reports") {
            waitText("Товары")
            // Idling repeatedly gives the quick action every chance to navigate, so the missing
            // "Обзор" cannot be put down to work that had not yet run.
            repeat(10) { idle(); waitForIdle() }
            assertFalse(exact("Обзор"))
        }
    }
}
