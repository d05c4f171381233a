/*
 * Exercises the owner's profile sections (analytics, employees, notes and notifications) and
 * compares each screen with what the server returns through api() and direct login probes. Rows
 * repeat the same icon descriptions, so rowIcon picks the icon vertically nearest a row's text.
 * field finds an input by its label, and apiList accepts either a bare array or an object holding
 * "data". Changes made on screen are confirmed on the server, for example a deleted employee can
 * no longer log in.
 */
package com.market.pro

import android.Manifest
import android.app.NotificationManager
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.market.pro.util.formattedCompact
import com.market.pro.util.formattedCurrency
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.math.abs

@OptIn(ExperimentalTestApi::class)
class SectionsTest : AppTest() {
    private fun ComposeUiTest.seek(t: String) = waitUntil(timeoutMillis = 15_000) { idle(); has(t) || scrollTo(t) }
    /**
     * onNode needs exactly one match, so it fails if a label appears on two inputs.
     */
    private fun ComposeUiTest.field(label: String) = onNode(hasSetTextAction() and hasText(label))
    private fun ComposeUiTest.y(t: String) = onAllNodesWithText(t).fetchSemanticsNodes()[0].boundsInRoot.center.y

    /** Clicks the [icon] of the list row showing [text] (the icon nearest to it vertically). */
    private fun ComposeUiTest.rowIcon(icon: String, text: String) {
        scrollTo(text)
        val y = y(text)
        val icons = onAllNodesWithContentDescription(icon)
        // Picks the icon nearest the row: for a row at y = 300 and icons at 120, 310 and 500, the
        // one at 310.
        icons[icons.fetchSemanticsNodes().indices.minBy { abs(icons[it].fetchSemanticsNode().boundsInRoot.center.y - y) }]
            .performClick()
        idle()
    }

    /**
     * Reads only the status code, so a refused login yields 401 here instead of the exception
     * api() would throw.
     */
    private fun loginStatus(user: String, password: String): Int =
        (URL(url + "api/auth/login").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"username":"$user","password":"$password"}""".toByteArray()) }
            responseCode
        }

    private fun apiList(path: String) = api(path).let { if (it.isJsonArray) it else it.asJsonObject["data"] }
        .asJsonArray.map { it.asJsonObject }

    @Test
    fun analyticsShowsTheChosenPeriodsComparisonAndPeakHour() = app("owner") {
        click("Профиль"); click("Аналитика")
        // Each tab is paired with its comparison period and the day count used for peak hours: 1
        // for today, 7 for the week.
        for ((tab, period, days) in listOf(Triple("Сегодня", "today", 1), Triple("Неделя", "week", 7))) {
            click(tab)
            val current = api("api/reports/comparison?period=$period").asJsonObject["current"].asJsonObject
            seek(current["revenue"].asDouble.formattedCurrency())
            seek(current["profit"].asDouble.formattedCurrency())
            seek(current["avg_check"].asDouble.formattedCurrency())
            val peak = api("api/reports/peak-hours?days=$days").asJsonObject["peak_hour"].asInt
            // Locale.US keeps ASCII digits, and %02d pads the hour, so 9 gives "09:00".
            seek(String.format(Locale.US, "Пиковый час: %02d:00", peak))
        }
    }

    @Test
    fun employeesAreAddedDeletedAndRankedByRevenue() = app("owner") {
        click("Профиль"); click("Сотрудники")
        waitText("Мадина Саидова")
        apiList("api/employees").forEach { seek("@" + it["username"].asString) }
        // Saving an empty form shows the validation message and creates nothing.
        clickIcon("Добавить"); click("Сохранить")
        waitText("Введите логин и пароль")
        field("Логин").performTextInput("seller1")
        field("Пароль").performTextInput("sell123")
        field("Полное имя").performTextInput("Тимур Алиев")
        click("Консультант", last = true); click("Сохранить")
        seek("Тимур Алиев")
        val added = apiList("api/employees").single { it["username"].asString == "seller1" }
        assertEquals("consultant", added["role"].asString)
        // The new employee can log in at once (200); after the deletion the same credentials get
        // 401.
        assertEquals(200, loginStatus("seller1", "sell123"))
        rowIcon("Удалить", "Тимур Алиев")
        waitText("Удалить сотрудника?"); click("Удалить")
        waitGone("Тимур Алиев")
        assertTrue(apiList("api/employees").none { it["username"].asString == "seller1" })
        assertEquals(401, loginStatus("seller1", "sell123"))

        val stats = apiList("api/reports/employee-stats")
        clickIcon("Рейтинг")
        // The first stat has the highest revenue, shown compactly with the currency word;
        // waitGone("@") confirms that the @username list has been replaced by the ranking.
        waitText(stats[0]["total_revenue"].asDouble.formattedCompact() + " сомони"); waitGone("@")
        val names = stats.take(3).map { it["employee_name"].asString }
        // Sorting by screen position leaves the list unchanged only if the top three appear top to
        // bottom in the server's order.
        assertEquals(names, names.sortedBy { y(it) })
    }

    @Test
    fun notesAreAddedEditedAndDeleted() = app("owner") {
        // Found by content, which stays fixed while the title is edited.
        fun serverNote() = apiList("api/notes").firstOrNull { it["content"].asString == "Коробки 20 шт" }
        click("Профиль"); click("Заметки")
        waitText("Инвентаризация")
        val count = apiList("api/notes").size
        // An empty note is refused and the server's count stays the same.
        clickIcon("Добавить"); click("Сохранить")
        waitText("Заметка пуста")
        assertEquals(count, apiList("api/notes").size)
        field("Заголовок").performTextInput("Купить тару")
        field("Текст").performTextInput("Коробки 20 шт")
        click("Сохранить")
        waitText("Коробки 20 шт")
        assertEquals("Купить тару", serverNote()!!["title"].asString)
        rowIcon("Изменить", "Купить тару")
        field("Заголовок").performTextClearance()
        field("Заголовок").performTextInput("Купить тару и скотч")
        click("Сохранить")
        waitText("Купить тару и скотч")
        assertEquals("Купить тару и скотч", serverNote()!!["title"].asString)
        // Unlike employees, a note is deleted without a confirmation dialog.
        rowIcon("Удалить", "Купить тару и скотч")
        waitGone("Коробки 20 шт")
        assertNull(serverNote())
        assertEquals(count, apiList("api/notes").size)
    }

    @Test
    fun notificationSettingsAndTheNotificationsTheyAllow() = app("owner") {
        val settings = activity.viewModel.settings
        runBlocking { settings.setNotifications(false) } // as stored before this start; the dashboard has not answered yet
        val nm = shadowOf(activity.getSystemService(NotificationManager::class.java)!!)
        click("Профиль"); click("Уведомления")
        waitText("Отправить тест")
        // Opening the screen requests the notification permission; Robolectric does not answer it,
        // so the test grants it by hand after the request is seen.
        waitUntil(timeoutMillis = 15_000) { idle(); shadowOf(activity).lastRequestedPermission != null }
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        click("Отправить тест")
        waitUntil(timeoutMillis = 15_000) { idle(); nm.getNotification(1099) != null }
        // One step earlier is expected to give 19, both on screen and in the stored setting.
        clickIcon("Раньше"); waitText("19:00")
        assertEquals(19, runBlocking { settings.summaryHour.first() })
        // A value written to the repository directly also shows on screen.
        runBlocking { settings.setSummaryHour(0) }
        waitText("00:00")

        // Switched off: neither the dashboard nor the products post anything.
        clickIcon("Назад"); click("Обзор"); click("Товары"); waitText("Рис")
        // An absence cannot be polled for, so the looper is idled for a fixed second and only the
        // test notification may exist afterwards.
        repeat(40) { idle(); Thread.sleep(25) }
        assertEquals(1, nm.allNotifications.size)

        click("Профиль"); seek("Язык")
        // The first switch on the profile is expected to be the notifications switch, as the
        // stored flag checked next shows.
        onAllNodes(isToggleable()).onFirst().performClick()
        waitUntil(timeoutMillis = 15_000) { idle(); runBlocking { settings.notificationsEnabled.first() } }
        click("Обзор")
        // With notifications on, the dashboard posts 1002 and the products list posts the
        // low-stock notice 1003.
        waitUntil(timeoutMillis = 15_000) { idle(); nm.getNotification(1002) != null }
        click("Товары")
        waitUntil(timeoutMillis = 15_000) { idle(); nm.getNotification(1003) != null }
    }
}
