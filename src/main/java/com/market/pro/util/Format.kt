/*
 * Top-level helpers that turn amounts, quantities and ISO-like date strings into display text.
 * Amounts share one DecimalFormat with US symbols and a space as the group separator. Dates are
 * cut by position or parsed with SimpleDateFormat. Null or blank input gives an empty string, and
 * a failed parse falls back to a truncated copy of the input.
 */
package com.market.pro.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

private val groupSymbols = DecimalFormatSymbols(Locale.US).apply { groupingSeparator = ' ' }
/**
 * The pattern rounds to whole units and groups thousands, so 1234567.6 becomes "1 234 568".
 */
private val groupFormat = DecimalFormat("#,##0", groupSymbols)

/**
 * 2_500_000 gives "2.5м", 12_345 gives "12т", and 999.6 gives "1000". Negative values fall through
 * to the plain branch.
 */
fun Double.formattedCompact(): String = when {
    this >= 1_000_000 -> String.format(Locale.US, "%.1fм", this / 1_000_000)
    this >= 1_000 -> String.format(Locale.US, "%.0fт", this / 1_000)
    else -> String.format(Locale.US, "%.0f", this)
}

fun Double.formattedCurrency(): String = "${groupFormat.format(this)} сомони"

fun Double.formattedSom(): String = "${groupFormat.format(this)} сом"

fun Double.grouped(): String = groupFormat.format(this)

fun Double.formattedQty(): String =
    if (this % 1.0 == 0.0) String.format(Locale.US, "%.0f", this) else String.format(Locale.US, "%.1f", this)

fun money2(v: Double): String = String.format(Locale.US, "%.2f", v)

/** «HH:mm» из ISO-строки; иначе первые 10 символов. */
fun timeStringHHmm(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    val t = iso.indexOf('T')
    // At least five characters must follow 'T', so "…T09:30:00" gives "09:30". Otherwise the first
    // 10 characters are returned.
    return if (t >= 0 && iso.length >= t + 6) {
        iso.substring(t + 1, t + 6)
    } else iso.take(10)
}

/** «YYYY-MM-DD» → «дд.мм». */
fun shortDate(s: String?): String {
    if (s.isNullOrBlank()) return ""
    // Only the first 10 characters are split on '-', and day and month are swapped into place.
    // With fewer than three parts, the input is returned unchanged.
    val parts = s.take(10).split("-")
    return if (parts.size >= 3) "${parts[2]}.${parts[1]}" else s
}

/** Берёт первые 10 символов ISO-времени. */
fun first10(iso: String?): String = iso?.take(10) ?: ""

/** «yyyy-MM-dd'T'…» → «d MMMM yyyy, HH:mm» на русском. */
fun fullDateRu(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    return try {
        val inFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // take(19) drops fractional seconds and zone suffixes so the fixed pattern can match. If
        // parsing fails, the first 16 characters are returned.
        val date = inFmt.parse(iso.take(19))
        val outFmt = SimpleDateFormat("d MMMM yyyy, HH:mm", Locale("ru"))
        if (date != null) outFmt.format(date) else iso.take(16)
    } catch (e: Exception) {
        iso.take(16)
    }
}

/** «yyyy-MM-dd» → «d MMMM» на русском. */
fun dayMonthRu(s: String?): String {
    if (s.isNullOrBlank()) return ""
    return try {
        val inFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Only the first 10 characters are parsed. On failure the untouched input is returned.
        val date = inFmt.parse(s.take(10))
        val out = SimpleDateFormat("d MMMM", Locale("ru"))
        if (date != null) out.format(date) else s
    } catch (e: Exception) {
        s
    }
}
