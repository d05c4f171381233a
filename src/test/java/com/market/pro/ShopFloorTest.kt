/*
 * Drives the owner's product, sales, returns and debtor screens and checks what they show against
 * data fetched from the server through api in the same test, so most expected names, totals and
 * counts are not literals. Each test runs inside app("owner"), reads its reference data, then
 * clicks through the UI and waits for the matching text. list, s, d and sum unwrap the server's
 * JSON, and sum formats the added total_amount values as currency so they can be found as
 * displayed text.
 */
package com.market.pro

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.market.pro.util.formattedCurrency
import com.market.pro.util.formattedQty
import com.market.pro.util.shortDate
import com.market.pro.util.timeStringHHmm
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

@OptIn(ExperimentalTestApi::class)
class ShopFloorTest : AppTest() {
    private val today = LocalDate.now()
    private fun list(path: String) = api(path).asJsonObject["data"].asJsonArray.map { it.asJsonObject }
    private fun JsonObject.s(k: String) = this[k].asString
    private fun JsonObject.d(k: String) = this[k].asDouble
    /**
     * Example: totals 120.0 and 30.5 add to 150.5 before formatting, so the screen must show the
     * sum of every listed record.
     */
    private fun sum(l: List<JsonObject>) = l.sumOf { it.d("total_amount") }.formattedCurrency()

    @Test
    fun productsSearchFilterAndDetail() = app("owner") {
        val all = list("api/products")
        click("Товары")
        waitText(all[0].s("name"))
        // waitGone needs the search to hide all[0], so the first product the server lists must be
        // one whose name does not match Сыр.
        onNode(hasSetTextAction()).performTextInput("Сыр")
        waitGone(all[0].s("name"))
        assertTrue(has("Сыр «Российский»"))
        onNode(hasSetTextAction()).performTextClearance()
        waitText(all[0].s("name"))
        // Out of stock means a quantity of 0 or below, and low means above 0 and at most
        // min_stock: quantity 5 with min_stock 5 is low, while 6 with min_stock 5 is in neither
        // list.
        val out = all.filter { it.d("stock_quantity") <= 0 }
        val low = all.filter { it.d("stock_quantity") > 0 && it.d("stock_quantity") <= it.d("min_stock") }
        for ((chip, want) in listOf("Мало" to low, "Нет в наличии" to out)) {
            click(chip)
            want.forEach { waitText(it.s("name")) }
            (all - want.toSet()).forEach { assertFalse(it.s("name"), has(it.s("name"))) }
        }
        // Clears the Нет в наличии filter left by the loop, which could otherwise hide the product
        // opened next.
        click("Все")
        val p = all.first { it.s("name") == "Сыр «Российский»" }
        click(p.s("name"))
        waitText("Штрихкод")
        assertTrue(has("${p.d("selling_price").toInt()} сомони"))
        assertTrue(has("${p.d("stock_quantity").formattedQty()} ${p.s("unit_name")}"))
        scrollTo(p.s("barcode"))
        assertTrue(has(p.s("barcode")))
        // The clickable node with the smallest top plus left is the one nearest the top-left
        // corner: left 16, top 40 (sum 56) wins over left 300, top 20 (sum 320).
        val back = onAllNodes(hasClickAction()).fetchSemanticsNodes().minBy { it.boundsInRoot.top + it.boundsInRoot.left }
        onNode(SemanticsMatcher("back arrow") { it.id == back.id }).performClick() // it has no description
        waitGone("Штрихкод")
        waitText("Нет в наличии")
        waitText(p.s("name"))
        click(p.s("name"))
        waitText("Штрихкод")
        activity.viewModel.loadProducts("нет такого") // a reload without it leaves the detail once
        waitGone("Штрихкод")
        waitText("Поиск товара")
    }

    @Test
    fun salesTodayAndWeekAndASaleDetail() = app("owner") {
        val day = list("api/pos/sales?date_from=$today&date_to=$today")
        click("Продажи")
        waitText(sum(day))
        waitText("${day.size}", substring = false)
        // Today minus 6 through today is seven calendar days, matching the 7 дней chip.
        val week = list("api/pos/sales?date_from=${today.minusDays(6)}&date_to=$today")
        click("7 дней")
        waitText(sum(week))
        waitText("${week.size}", substring = false)
        val at = week[0].s("created_at")
        click("${shortDate(at)} ${timeStringHHmm(at)}")
        val detail = api("api/pos/sales/${week[0]["id"].asInt}").asJsonObject
        waitText("Чек №${detail["id"].asInt}")
        detail["items"].asJsonArray.map { it.asJsonObject }.forEach {
            waitText(it.s("product_name"))
            waitText("${it.d("quantity").formattedQty()} × ${it.d("price").formattedCurrency()} = ${it.d("total").formattedCurrency()}")
        }
    }

    @Test
    fun returnsOfThePeriodMatchTheServer() = app("owner") {
        click("Профиль")
        click("Возвраты")
        for ((period, from) in listOf("Сегодня" to today, "Месяц" to today.minusDays(29))) {
            click(period)
            val r = list("api/pos/returns?date_from=$from&date_to=$today")
            // r[0] below needs at least one return in each period, so the seed must hold some for
            // both.
            assertTrue(r.isNotEmpty())
            waitText(sum(r), substring = false)
            waitText("${r.size}", substring = false)
            waitText("Чек №${r[0]["sale_id"].asInt}")
        }
    }

    @Test
    fun debtorsListedAndSearchedByNameAndPhone() = app("owner") {
        val debts = api("api/reports/customer-debts").asJsonArray.map { it.asJsonObject }
        // The destructuring into a and b below needs two entries and throws with fewer.
        assertTrue(debts.size >= 2)
        click("Профиль")
        click("Должники")
        waitText(debts.sumOf { it.d("total_debt") }.formattedCurrency())
        waitText("${debts.size} чел.")
        debts.forEach { scrollTo(it.s("name")); assertTrue(has(it.s("name"))) }
        val field = onNode(hasSetTextAction())
        val (a, b) = debts
        // Searching by the first word of a's name must hide b, so the two debtors' names must not
        // share that word.
        field.performTextInput(a.s("name").substringBefore(' '))
        waitGone(b.s("name"))
        assertTrue(has(a.s("name")))
        field.performTextClearance()
        // The last five digits of b's phone must not occur in a's phone, or a would stay listed.
        field.performTextInput(b.s("phone").takeLast(5))
        waitGone(a.s("name"))
        click(b.s("name"))
        waitText("Текущий долг")
        assertTrue(has("Позвонить"))
        waitText(b.d("total_debt").formattedCurrency())
    }

    @Test
    fun debtorsEmptyListShowsNobody() = app("owner") {
        server.stop() // the load fails, so the list stays empty
        click("Профиль")
        click("Должники")
        waitText("Должников нет")
        assertFalse(has("чел."))
    }
}
