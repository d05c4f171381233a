/*
 * Exercises receiving goods, supplier orders, the supplier list and company expenses, comparing
 * each UI action with the server state read through api before and after. stock, supplierNames and
 * expenses query the server directly; type overwrites a labelled field, and clickRightOf reaches
 * icon buttons that have no description by their position on screen. The tests write to the
 * server, and some expectations, such as a stock of 125.0 or three suppliers, are fixed numbers
 * tied to the seed data.
 */
package com.market.pro

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

@OptIn(ExperimentalTestApi::class)
class StockTest : AppTest() {
    private val today = LocalDate.now()
    /**
     * Takes the first search hit: an empty result throws, and any further match for the SKU is
     * ignored.
     */
    private fun stock(sku: String) = api("api/products?search=$sku").asJsonObject["data"].asJsonArray[0].asJsonObject["stock_quantity"].asDouble
    private fun supplierNames() = api("api/suppliers").asJsonObject["data"].asJsonArray.map { it.asJsonObject["name"].asString }
    private fun expenses() = api("api/pos/expenses?date_from=$today&date_to=$today").asJsonObject["data"].asJsonArray.map { it.asJsonObject }

    /**
     * The field is found by a text it shows, such as its label, and its content is replaced rather
     * than appended; two fields with the same label make onNode fail.
     */
    private fun ComposeUiTest.type(label: String, text: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /** Clicks the rightmost clickable node on the line of the node showing exactly [text] (icons without a description). */
    private fun ComposeUiTest.clickRightOf(text: String) {
        waitText(text, substring = false)
        val y = onAllNodesWithText(text).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        // Keeps the clickable nodes whose vertical span covers the text's centre line and takes
        // the furthest right. With y = 200, a row starting at left 0 and an icon at left 340 both
        // qualify, and the icon wins; if nothing qualifies, maxBy throws.
        val node = onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top <= y && it.boundsInRoot.bottom >= y }.maxBy { it.boundsInRoot.left }
        onNode(SemanticsMatcher("id ${node.id}") { it.id == node.id }).performClick()
        idle()
    }

    @Test
    fun receivingRaisesTheStock() = app("storekeeper") {
        val before = stock("FLR-004")
        click("Склад")
        click("Без поставщика")
        click("ИП Рахмонов")
        click("Добавить товар")
        onNode(hasText("Мука высший сорт") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        type("Кол-во", "7")
        click("Оприходовать")
        waitText("остатки обновлены")
        assertFalse(has("Кол-во"))
        assertTrue(has("Без поставщика"))
        assertEquals(before + 7, stock("FLR-004"), 0.001)
        // toInt truncates: 43.5 + 7 = 50.5 is looked for as 50 кг.
        scrollTo("${(before + 7).toInt()} кг")
        waitText("${(before + 7).toInt()} кг")
    }

    @Test
    fun orderRefusedWithoutProductThenRaisesTheStock() = app("owner") {
        // The whole products response, kept as a string and compared later to show that the
        // refused order changed nothing.
        val products = api("api/products").toString()
        click("Профиль")
        click("Заявки")
        waitText("Отправить заявку")
        val n = onAllNodesWithText("Выберите товар").fetchSemanticsNodes().size
        click("Отправить заявку")
        // The refusal shows up as one more node with the text Выберите товар than before; the wait
        // polls for up to 15 s and lets the UI idle on each pass.
        waitUntil(timeoutMillis = 15_000) { idle(); onAllNodesWithText("Выберите товар").fetchSemanticsNodes().size == n + 1 }
        assertEquals(products, api("api/products").toString())
        click("Без поставщика")
        click("ООО «Сомон Трейд»")
        click("Выберите товар")
        click("Рис «Девзира»")
        type("Кол-во", "5")
        click("Отправить заявку")
        waitText("оформлен")
        // An absolute value, so it holds only for this product's seeded starting stock.
        assertEquals(125.0, stock("RIS-001"), 0.001)
    }

    @Test
    fun supplierAddedAndDeleted() = app("owner") {
        click("Профиль")
        click("Поставщики")
        waitText(supplierNames()[0])
        clickIcon("Добавить")
        click("Сохранить")
        waitText("Введите название")
        // The count stays at the seeded 3, so the refused save created nothing.
        assertEquals(3, supplierNames().size)
        type("Название", "ООО Тест")
        type("Телефон", "+992 90 000 00 00")
        click("Сохранить")
        waitText("+992 90 000 00 00")
        assertTrue("ООО Тест" in supplierNames())
        clickRightOf("ООО Тест")
        waitText("Удалить поставщика?")
        // The dialog title also contains Удалить, so more than one node can match; last = true
        // takes the final one.
        click("Удалить", last = true)
        waitGone("ООО Тест")
        assertFalse("ООО Тест" in supplierNames())
    }

    @Test
    fun expenseAddedAndDeletedWithItsSummary() = app("owner") {
        val seed = expenses()
        click("Профиль")
        click("Расходы компании")
        val total = seed.sumOf { it["amount"].asDouble }
        waitText("${total.toInt()} сомони", substring = false)
        waitText("${seed.size}", substring = false)
        clickRightOf("Расходы") // the top bar's add action
        type("Категория", "Ремонт")
        type("Сумма", "250")
        type("Описание", "Кран в подсобке")
        click("Сохранить расход")
        waitText("Кран в подсобке")
        waitText("${(total + 250).toInt()} сомони", substring = false)
        waitText("${seed.size + 1}", substring = false)
        assertTrue(expenses().any { it["category"].asString == "Ремонт" && it["amount"].asDouble == 250.0 })
        onNode(hasSetTextAction()).performTextReplacement("Кран") // the search sums only what it finds
        // With only the new expense found, the grand total plus 250 must disappear and the count
        // must read 1.
        waitGone("${(total + 250).toInt()} сомони")
        waitText("1", substring = false)
        onNode(hasSetTextAction()).performTextReplacement("")
        clickRightOf("Кран в подсобке")
        click("Удалить", last = true)
        waitGone("Кран в подсобке")
        waitText("${total.toInt()} сомони", substring = false)
        assertEquals(seed.size, expenses().size)
    }
}
