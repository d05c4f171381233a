/*
 * Checks the owner dashboard and the PDF export against the server's own report data fetched with
 * api(). Figures are formatted with the app's formattedCurrency, so the test searches for exactly
 * the text the screen should show. The export test presses through the dialog, takes the chooser
 * intent that Robolectric records, opens the shared file from the cache directory and reads its
 * text with PDFBox.
 */
package com.market.pro

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import com.market.pro.util.formattedCurrency
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

@OptIn(ExperimentalTestApi::class)
class DashboardTest : AppTest() {
    @Test
    fun dashboardShowsTodaysFiguresAndACashiersSales() = app("owner") {
        val d = api("api/reports/dashboard").asJsonObject
        // The dashboard loads asynchronously, so the test waits for the first figure, and the
        // has() checks that follow need no waiting.
        waitText(d["revenue"].asDouble.formattedCurrency())
        assertTrue(has(d["received"].asDouble.formattedCurrency()))
        assertTrue(has(d["profit"].asDouble.formattedCurrency()))
        assertTrue(has(d["customer_debt"].asDouble.formattedCurrency()))
        // first() requires at least one cashier in the stats; an empty array throws.
        val cashier = d["cashierStats"].asJsonArray.first().asJsonObject
        // Today's date in the query matches the "Продажи за сегодня" detail the screen opens.
        val detail = api("api/reports/cashier-sales/${cashier["id"].asInt}?date=${LocalDate.now()}").asJsonObject
        click(cashier["name"].asString)
        waitText("Продажи за сегодня")
        waitText(detail["avg_check"].asDouble.formattedCurrency())
    }

    @Test
    fun exportWritesTheWeeksReportAndSharesIt() = app("owner") {
        clickIcon("Экспорт PDF")
        click("7 дней")
        click("Создать и поделиться")
        val shadow = shadowOf(activity)
        var chooser: Intent? = null
        // nextStartedActivity returns the next recorded start and removes it, or null until the
        // share has happened; PDF creation is given 20 s.
        waitUntil(timeoutMillis = 20_000) { idle(); chooser = shadow.nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, which in turn carries the file
        // URI as EXTRA_STREAM.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.market.pro.fileprovider", uri.authority)
        // Rebuilds the file path from cacheDir/reports and the URI's last segment, which relies on
        // the provider keeping the file name as that segment.
        val pdf = File(File(activity.cacheDir, "reports"), uri.lastPathSegment!!)
        val text = Loader.loadPDF(pdf).use { PDFTextStripper().getText(it) }
        // Seven days include today: today minus 6 through today, so if today is the 10th the range
        // starts on the 4th.
        val from = LocalDate.now().minusDays(6)
        assertTrue(text, text.contains("За 7 дней") && text.contains("$from — ${LocalDate.now()}"))
        val dash = api("api/reports/dashboard").asJsonObject
        dash["cashierStats"].asJsonArray.forEach { assertTrue(text.contains(it.asJsonObject["name"].asString)) }
        val expenses = api("api/pos/expenses?date_from=$from&date_to=${LocalDate.now()}").asJsonObject["data"].asJsonArray
        assertTrue(expenses.size() > 0)
        expenses.forEach { assertTrue(text.contains(it.asJsonObject["category"].asString)) }
        assertTrue(text.contains("${dash["sales_count"].asInt} чеков"))
    }
}
