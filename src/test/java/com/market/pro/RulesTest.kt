/*
 * Checks the rules the screens rely on without rendering any UI. These are role parsing and
 * permissions, text and colour formatting, model parsing defaults, stored accounts and settings,
 * and notification thresholds. Robolectric supplies only the application Context, its
 * SharedPreferences and the notification shadows. State written in one step stays in those
 * preferences, so creating a new AccountManager or SettingsRepository later in a test reads back
 * what was stored.
 */
package com.market.pro

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.graphics.Color
import com.google.gson.Gson
import com.market.pro.data.models.DashboardData
import com.market.pro.data.models.DaySales
import com.market.pro.data.models.Product
import com.market.pro.data.models.ProductsResponse
import com.market.pro.data.models.SaleDetail
import com.market.pro.data.models.SavedAccount
import com.market.pro.data.network.ApiClient
import com.market.pro.data.prefs.AccountManager
import com.market.pro.data.prefs.SettingsRepository
import com.market.pro.service.NotificationService
import com.market.pro.ui.theme.Accent
import com.market.pro.ui.theme.hexToColor
import com.market.pro.util.AppRole
import com.market.pro.util.dayMonthRu
import com.market.pro.util.first10
import com.market.pro.util.formattedCompact
import com.market.pro.util.formattedCurrency
import com.market.pro.util.formattedQty
import com.market.pro.util.fullDateRu
import com.market.pro.util.shortDate
import com.market.pro.util.timeStringHHmm
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun rolesParseAndGrant() {
        // fromRaw ignores spaces and case, so " Owner " gives OWNER, while null and unknown names
        // both give UNKNOWN.
        assertEquals(AppRole.OWNER, AppRole.fromRaw(" Owner "))
        assertEquals(AppRole.STOREKEEPER, AppRole.fromRaw("STOREKEEPER"))
        assertEquals(AppRole.UNKNOWN, AppRole.fromRaw(null))
        assertEquals(AppRole.UNKNOWN, AppRole.fromRaw("boss"))
        assertTrue(AppRole.CASHIER.canSeeSales && !AppRole.CASHIER.canSeeDashboard && !AppRole.CASHIER.canSeeWarehouse)
        assertTrue(AppRole.STOREKEEPER.canSeeWarehouse && AppRole.STOREKEEPER.canSeeSuppliers && !AppRole.STOREKEEPER.canSeeSales)
        assertTrue(AppRole.ACCOUNTANT.canSeeWarehouse && !AppRole.ACCOUNTANT.canSeeSuppliers)
        assertTrue(AppRole.ADMIN.canSeeEmployees && !AppRole.MANAGER.canSeeEmployees)
        assertFalse(AppRole.UNKNOWN.canSeeProducts || AppRole.UNKNOWN.canSeeNotes)
        // UNKNOWN still has orders access while lacking products and notes.
        assertTrue(AppRole.UNKNOWN.canSeeOrders)
        // tabsFor returns screens in bar order; a cashier gets three and the owner all five.
        assertEquals(listOf(Screen.Products, Screen.Sales, Screen.Profile), tabsFor(AppRole.CASHIER))
        assertEquals(5, tabsFor(AppRole.OWNER).size)
    }

    @Test
    fun formats() {
        // Rounds to whole units, groups thousands with spaces and adds the currency word:
        // 1234567.6 becomes "1 234 568 сомони".
        assertEquals("1 234 568 сомони", 1234567.6.formattedCurrency())
        // Millions get one decimal and "м" (1 250 000 gives 1.3м); thousands get a whole number
        // and "т" (12 345 gives 12т); -5000 is left uncompacted.
        assertEquals("1.3м", 1_250_000.0.formattedCompact())
        assertEquals("12т", 12_345.0.formattedCompact())
        assertEquals("-5000", (-5000.0).formattedCompact())
        // Whole quantities lose the decimal part; fractional ones keep it.
        assertEquals("3", 3.0.formattedQty())
        assertEquals("2.5", 2.5.formattedQty())
        assertEquals("09:30", timeStringHHmm("2026-12-17T09:30:00"))
        // Inputs without a time part, or that cannot be parsed, come back unchanged from these
        // helpers.
        assertEquals("2026-12-17", timeStringHHmm("2026-12-17"))
        assertEquals("17.12", shortDate("2026-12-17T10:00:00"))
        assertEquals("bad", shortDate("bad"))
        assertEquals("2026-12-17", first10("2026-12-17T10:00:00"))
        // The fractional seconds and zone suffix are dropped, and the time is shown as written
        // with no zone shift.
        assertEquals("17 декабря 2026, 09:05", fullDateRu("2026-12-17T09:05:00.123Z"))
        assertEquals("1 марта", dayMonthRu("2026-03-01"))
        assertEquals("oops", dayMonthRu("oops"))
    }

    @Test
    fun hexColours() {
        // Three-digit hex repeats each digit and adds full alpha: F0A gives FF00AA, opaque.
        assertEquals(Color(0xFFFF00AA), hexToColor("#F0A"))
        assertEquals(Color(0xFF7C3AED), hexToColor(AppRole.OWNER.colorHex))
        // Eight digits are read with alpha first, so 80 gives 128/255.
        assertEquals(128 / 255f, hexToColor("80FF0000").alpha, 0.001f)
        // A five-digit string is invalid and returns the default Accent, or the fallback when one
        // is passed.
        assertEquals(Accent, hexToColor("12345"))
        assertEquals(Color.Red, hexToColor("zz", fallback = Color.Red))
    }

    @Test
    fun productMargin() {
        // Margin is a percentage of the purchase price: (120 - 100) / 100 × 100 = 20; a purchase
        // price of 0 gives 0.
        assertEquals(20.0, Product(1, "a", price = 120.0, purchasePrice = 100.0).margin, 1e-9)
        assertEquals(0.0, Product(1, "a", price = 120.0, purchasePrice = 0.0).margin, 1e-9)
    }

    @Test
    fun modelsMapAlternateNamesAndDefaults() {
        val gson = Gson()
        val products = gson.fromJson("""{"products":[{"id":3,"name":"Чай","price":12.5}]}""", ProductsResponse::class.java)
        assertEquals(12.5, products.products.single().price, 1e-9)
        // Fields missing from the JSON take Kotlin defaults, so total comes out as 0 and
        // paymentMethod as "cash".
        assertEquals(0, products.total)
        // "total_amount" is accepted as the JSON name for amount.
        assertEquals(900.0, gson.fromJson("""{"date":"2026-12-01","total_amount":900}""", DaySales::class.java).amount, 1e-9)
        val sale = gson.fromJson("""{"id":7}""", SaleDetail::class.java)
        assertEquals("cash", sale.paymentMethod)
        assertTrue(sale.items.isEmpty())
        val dash = gson.fromJson("""{"revenue":100,"cashierStats":[{"id":2,"name":"Азиз"}]}""", DashboardData::class.java)
        assertEquals("Азиз", dash.cashierStats.single().name)
        // A single "revenue" value fills both todayRevenue and monthlyRevenue.
        assertEquals(100.0, dash.todayRevenue, 1e-9)
        assertEquals(100.0, dash.monthlyRevenue, 1e-9)
        // baseUrl trims the input and adds a scheme and a trailing slash only when they are
        // missing.
        assertEquals("http://host:8080/", ApiClient.baseUrl(" host:8080 "))
        assertEquals("https://x.tj/api/", ApiClient.baseUrl("https://x.tj/api/"))
    }

    @Test
    fun accountsSaveSwitchRemoveAndSurviveBadJson() {
        val a = SavedAccount(1, "http://s/", "t1", "owner", "Owner", "owner")
        val b = SavedAccount(2, "http://s/", "t2", "cashier", "Cashier", "cashier")
        val m = AccountManager(context)
        m.save(a); m.save(b)
        // save puts the newest account first, so b precedes a.
        assertEquals(listOf(b, a), m.accounts.value)
        // switchTo replaces the matching stored entry and moves it to the front as the current
        // account, which a fresh AccountManager also reads back.
        m.switchTo(a.copy(token = "t3"))
        assertEquals(listOf("t3", "t2"), m.accounts.value.map { it.token })
        assertEquals("t3", AccountManager(context).current.value?.token)
        // Accounts are removed by id together with server address.
        m.remove(2, "http://s/")
        assertEquals(1, m.count())
        m.clearCurrent()
        assertNull(AccountManager(context).current.value)
        // Corrupt JSON in the stored list gives an empty list rather than an exception.
        context.getSharedPreferences("market_accounts", Context.MODE_PRIVATE).edit()
            .putString("saved_accounts", "{not json").commit()
        assertEquals(0, AccountManager(context).count())
    }

    @Test
    fun settingsDefaultsAndWrites() = runBlocking {
        val s = SettingsRepository(context)
        // Defaults are the dark theme with compact mode off and every other switch on;
        // setColorScheme writes the value that themeMode reads.
        assertEquals("dark", s.themeMode.first())
        assertFalse(s.compactMode.first())
        assertTrue(s.showAmounts.first() && s.summaryNotify.first() && s.largeSaleNotify.first())
        assertTrue(s.notificationsEnabled.first() && s.vibration.first())
        s.setColorScheme("light"); s.setVibration(false); s.setCompact(true)
        val again = SettingsRepository(context)
        assertEquals("light", again.themeMode.first())
        assertFalse(again.vibration.first())
        assertTrue(again.compactMode.first())
    }

    @Test
    fun notificationBaselinesAndCooldowns() {
        val manager = context.getSystemService(NotificationManager::class.java)
        val nm = shadowOf(manager)
        // Posting notifications needs this runtime permission; without it nothing would be
        // counted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        NotificationService.checkLargeSale(context, 1000.0, 500.0)
        assertEquals(0, nm.allNotifications.size) // the first check only sets the baseline
        // The test expects no notification at 1400 and one at 2000, with 500 as the last argument
        // of each call.
        NotificationService.checkLargeSale(context, 1400.0, 500.0)
        assertEquals(0, nm.allNotifications.size)
        NotificationService.checkLargeSale(context, 2000.0, 500.0)
        assertEquals(1, nm.allNotifications.size)
        NotificationService.checkLowStock(context, listOf("a", "b", "c", "d", "e"))
        // Low-stock text names the first three items and counts the rest: five names give "a, b, c
        // и ещё 2".
        assertEquals("Заканчивается: a, b, c и ещё 2", nm.getNotification(1003).extras.getCharSequence("android.text").toString())
        // Clearing the posted notifications lets the following checks count only new ones.
        manager.cancelAll()
        NotificationService.checkLowStock(context, listOf("a"))
        assertEquals(0, nm.allNotifications.size) // within 4 hours
        NotificationService.checkDailySummary(context, 0, 100.0, 2, 40.0, 10.0)
        NotificationService.checkDailySummary(context, 0, 100.0, 2, 40.0, 10.0)
        assertEquals(1, nm.allNotifications.size) // once a day
    }
}
