/*
 * Draws a one-page A4 sales report onto a PdfDocument canvas, writes it to the app cache and hands
 * it to a share chooser. generate lays the page out top to bottom by threading a running y
 * coordinate through the helpers: section, tableHeader and tableRow each take y and return the
 * next free y. All helpers share one Paint and set its colour, size and typeface before drawing,
 * so no drawing depends on state left by an earlier call. The File returned by generate is the one
 * share expects.
 */
package com.market.pro.service

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PdfReportService {

    // Page dimensions (A4 at 72dpi)
    private const val PAGE_W = 595
    private const val PAGE_H = 842
    private const val MG     = 36f   // margin

    /**
     * Creates the page, draws every block, then writes and closes the document, so the returned
     * file is complete.
     */
    fun generate(context: Context, data: PdfReportData): File {
        val doc    = PdfDocument()
        val info   = PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, 1).create()
        val page   = doc.startPage(info)
        val c      = page.canvas
        // With a 595-point page and 36-point margins this is 523 points.
        val cW     = PAGE_W - MG * 2   // content width

        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        var y = 0f

        // ── Header band ───────────────────────────────────────────────
        p.color = Color.rgb(22, 163, 74)
        c.drawRect(0f, 0f, PAGE_W.toFloat(), 80f, p)

        text(c, p, "Market Pro", MG, 40f, 22f, Color.WHITE, bold = true)
        text(c, p, data.period, MG, 62f, 13f, Color.argb(220, 255, 255, 255))
        textRight(c, p, data.dateRange, PAGE_W - MG, 48f, 12f, Color.argb(220, 255, 255, 255))
        // Content starts 30 points below the 80-point header band.
        y = 110f

        // ── 4 KPI boxes ───────────────────────────────────────────────
        val boxW = (cW - 12) / 2
        val boxH = 62f
        val kpis  = listOf(
            Triple("Выручка",  "${compact(data.revenue)} сом", Color.rgb(22, 163, 74)),
            Triple("Продаж",   "${data.salesCount} чеков",     Color.rgb(37, 99, 235)),
            Triple("Прибыль",  "${compact(data.profit)} сом",  Color.rgb(234, 88, 12)),
            Triple("Расходы",  "${compact(data.expenses)} сом",Color.rgb(220, 38, 38))
        )
        kpis.forEachIndexed { i, k ->
            val bx = MG + (i % 2) * (boxW + 12)
            val by = y + (i / 2) * (boxH + 10)
            kpiBox(c, p, k.first, k.second, k.third, bx, by, boxW, boxH)
        }
        // Skips both box rows plus spacing.
        y += boxH * 2 + 30

        // ── Summary row ───────────────────────────────────────────────
        val bal = data.revenue - data.expenses
        // The balance is revenue minus expenses, not the profit field; zero counts as positive.
        val balColor = if (bal >= 0) Color.rgb(22, 163, 74) else Color.rgb(220, 38, 38)
        p.color = Color.argb(20, Color.red(balColor), Color.green(balColor), Color.blue(balColor))
        c.drawRoundRect(MG, y, MG + cW, y + 32, 6f, 6f, p)
        text(c, p, if (bal >= 0) "Прибыльный день — Баланс:" else "Убыточный день — Баланс:",
             MG + 12, y + 21, 12f, balColor, bold = true)
        textRight(c, p, "${compact(Math.abs(bal))} сом",
                  MG + cW - 12, y + 21, 13f, balColor, bold = true)
        y += 46

        text(c, p, "Средний чек", MG, y + 12, 12f, Color.rgb(100, 116, 139))
        textRight(c, p, "${compact(data.avgCheck)} сом", MG + cW, y + 12, 12f, Color.rgb(15, 23, 42), bold = true)
        y += 34

        // ── Cashiers section ──────────────────────────────────────────
        if (data.cashiers.isNotEmpty()) {
            y = section(c, p, "Кассиры", y, cW)
            y = tableHeader(c, p, listOf("Кассир", "Чеков", "Выручка"), y, cW)
            data.cashiers.take(8).forEachIndexed { i, cs ->
                y = tableRow(c, p, listOf(cs.name, "${cs.salesCount}", "${compact(cs.revenue)} сом"), y, cW, i % 2 == 1)
            }
        }

        // ── Expenses by category ──────────────────────────────────────
        if (data.expenseItems.isNotEmpty()) {
            y = section(c, p, "Расходы", y + 10, cW)
            // Sums amounts per category and orders the totals from largest to smallest, so take(8)
            // keeps the biggest categories.
            val cats = data.expenseItems.groupBy { it.category }
                .mapValues { (_, list) -> list.sumOf { it.amount } }
                .entries.sortedByDescending { it.value }
            y = tableHeader(c, p, listOf("Категория", "Сумма", "Доля"), y, cW)
            cats.take(8).forEachIndexed { i, e ->
                val pct = if (data.expenses > 0) (e.value / data.expenses * 100).toInt() else 0
                y = tableRow(c, p, listOf(e.key, "${compact(e.value)} сом", "$pct%"), y, cW, i % 2 == 1)
            }
        }

        // ── Sales by day ──────────────────────────────────────────────
        if (data.salesByDay.size > 1) {
            y = section(c, p, "Продажи по дням", y + 10, cW)
            y = tableHeader(c, p, listOf("Дата", "Чеков", "Выручка"), y, cW)
            data.salesByDay.forEach { d ->
                if (y < PAGE_H - 50) {
                    y = tableRow(c, p, listOf(shortDate(d.date), "${d.salesCount}", "${compact(d.amount)} сом"), y, cW, false)
                }
            }
        }

        // ── Footer ────────────────────────────────────────────────────
        p.color = Color.rgb(226, 232, 240)
        // A half-point high rectangle serves as the footer rule.
        c.drawRect(MG, PAGE_H - 28f, MG + cW, PAGE_H - 27.5f, p)
        text(c, p, "Сгенерировано Market Pro · ${now()}", MG, PAGE_H - 12f, 9f, Color.rgb(148, 163, 184))

        doc.finishPage(page)

        // mkdirs creates the reports folder on first use; the millisecond timestamp gives each
        // report its own name.
        val dir  = File(context.cacheDir, "reports").also { it.mkdirs() }
        val file = File(dir, "report_${System.currentTimeMillis()}.pdf")
        // The document is closed even if writing fails, releasing its resources either way.
        try {
            FileOutputStream(file).use { doc.writeTo(it) }
        } finally {
            doc.close()
        }
        return file
    }

    fun share(context: Context, file: File) {
        // The authority must match a FileProvider declared for this app, otherwise getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(context, "com.market.pro.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the chosen receiving app read the content URI without file access of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Поделиться отчётом").apply {
            // Required when context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    // ── Draw helpers ─────────────────────────────────────────────────────

    private fun text(c: Canvas, p: Paint, s: String, x: Float, y: Float, size: Float, color: Int, bold: Boolean = false) {
        p.color = color; p.textSize = size; p.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        p.textAlign = Paint.Align.LEFT
        c.drawText(s, x, y, p)
    }

    /**
     * Right-aligns at x, so x is the right edge of the text.
     */
    private fun textRight(c: Canvas, p: Paint, s: String, x: Float, y: Float, size: Float, color: Int, bold: Boolean = false) {
        p.color = color; p.textSize = size; p.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        p.textAlign = Paint.Align.RIGHT
        c.drawText(s, x, y, p)
        // Restores left alignment on the shared Paint.
        p.textAlign = Paint.Align.LEFT
    }

    /**
     * Fills a faint tint of the accent colour at alpha 20, then draws the value large and the
     * label below it.
     */
    private fun kpiBox(c: Canvas, p: Paint, label: String, value: String, color: Int, x: Float, y: Float, w: Float, h: Float) {
        p.color = Color.argb(20, Color.red(color), Color.green(color), Color.blue(color))
        c.drawRoundRect(x, y, x + w, y + h, 8f, 8f, p)
        text(c, p, value, x + 12, y + 28f, 18f, color, bold = true)
        text(c, p, label, x + 12, y + 48f, 11f, Color.rgb(100, 116, 139))
    }

    private fun section(c: Canvas, p: Paint, title: String, y: Float, cW: Float): Float {
        p.color = Color.rgb(241, 245, 249)
        c.drawRect(MG, y, MG + cW, y + 26f, p)
        p.color = Color.rgb(22, 163, 74)
        c.drawRect(MG, y, MG + 3f, y + 26f, p)
        text(c, p, title, MG + 10, y + 18f, 12f, Color.rgb(15, 23, 42), bold = true)
        // Advances past the 26-point band plus 6 points of spacing.
        return y + 32f
    }

    private fun tableHeader(c: Canvas, p: Paint, cols: List<String>, y: Float, cW: Float): Float {
        p.color = Color.rgb(226, 232, 240)
        c.drawRect(MG, y, MG + cW, y + 22f, p)
        // Columns split the width evenly; the first is left-aligned at its start, the rest
        // right-aligned 8 points inside their right edge. With three columns of about 174.3
        // points, column 1 ends at about 376.7.
        val colW = cW / cols.size
        cols.forEachIndexed { i, col ->
            if (i == 0) text(c, p, col, MG + 8, y + 15f, 10f, Color.rgb(100, 116, 139), bold = true)
            else textRight(c, p, col, (i + 1) * colW + MG - 8, y + 15f, 10f, Color.rgb(100, 116, 139), bold = true)
        }
        return y + 24f
    }

    /**
     * shade fills the row background; callers pass true for odd indices to stripe rows.
     */
    private fun tableRow(c: Canvas, p: Paint, cols: List<String>, y: Float, cW: Float, shade: Boolean): Float {
        if (shade) { p.color = Color.rgb(248, 250, 252); c.drawRect(MG, y, MG + cW, y + 22f, p) }
        val colW = cW / cols.size
        cols.forEachIndexed { i, col ->
            if (i == 0) text(c, p, col, MG + 8, y + 15f, 11f, Color.rgb(15, 23, 42))
            else textRight(c, p, col, (i + 1) * colW + MG - 8, y + 15f, 11f, Color.rgb(15, 23, 42))
        }
        return y + 22f
    }

    /**
     * 1,234,567 becomes 1.2 with the million suffix; values below 1,000, including negatives,
     * print as whole numbers.
     */
    private fun compact(v: Double): String = when {
        v >= 1_000_000 -> String.format(Locale.US, "%.1fм", v / 1_000_000)
        // Thousands are rounded to whole units, so 12,500 prints as 13 with the thousands suffix.
        v >= 1_000     -> String.format(Locale.US, "%.0fт", v / 1_000)
        else           -> String.format(Locale.US, "%.0f", v)
    }

    /**
     * Splits the first 10 characters on '-' and returns the third part then the second,
     * dot-separated; input with fewer than three parts is returned unchanged.
     */
    private fun shortDate(s: String): String {
        val parts = s.take(10).split("-")
        return if (parts.size >= 3) "${parts[2]}.${parts[1]}" else s
    }

    /**
     * Month names are formatted in Russian to match the report text.
     */
    private fun now(): String = SimpleDateFormat("d MMMM yyyy, HH:mm", Locale("ru")).format(Date())
}
