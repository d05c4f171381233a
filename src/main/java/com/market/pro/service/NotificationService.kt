/*
 * Posts shop alerts on one notification channel and rate-limits each kind with markers kept in a
 * private SharedPreferences file. Each public check reads its marker, decides whether to post,
 * then writes a new marker. notify creates the channel on demand and posts under a fixed id per
 * kind, so a newer alert of the same kind replaces the older one.
 */
package com.market.pro.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.market.pro.R

/**
 * Простые полезные уведомления.
 */
object NotificationService {
    private const val CHANNEL_ID = "market_pro_main"
    private const val PREFS = "market_notif"
    private const val KEY_LAST_LARGE_SALE = "last_large_sale_revenue"
    private const val KEY_LAST_LOW_STOCK = "last_low_stock_time"
    private const val KEY_LAST_SUMMARY_DATE = "last_daily_summary_date"

    /**
     * 4 × 3,600,000 ms = 14,400,000 ms, i.e. four hours.
     */
    private const val LOW_STOCK_COOLDOWN_MS = 4 * 3600_000L // не чаще 4 часов

    fun ensureChannel(context: Context) {
        val mgr = context.getSystemService(NotificationManager::class.java)
        // The channel is only created when the lookup finds none under this id.
        if (mgr.getNotificationChannel(CHANNEL_ID) == null) {
            val ch = NotificationChannel(
                CHANNEL_ID, "Market Pro",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply { description = "Уведомления магазина" }
            mgr.createNotificationChannel(ch)
        }
    }

    private fun notify(context: Context, id: Int, title: String, text: String) {
        ensureChannel(context)
        val n = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // Posting throws SecurityException when notification permission is missing. The alert is
        // then dropped, but the callers still save their markers afterwards.
        try {
            NotificationManagerCompat.from(context).notify(id, n)
        } catch (e: SecurityException) {
            // нет разрешения POST_NOTIFICATIONS — молча выходим
        }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Крупная продажа — выручка выросла больше чем на threshold с прошлой проверки */
    fun checkLargeSale(context: Context, currentRevenue: Double, threshold: Double) {
        val p = prefs(context)
        // Revenue is stored as a string. A missing or unparsable value becomes 0.0.
        val last = p.getString(KEY_LAST_LARGE_SALE, null)?.toDoubleOrNull() ?: 0.0
        val delta = currentRevenue - last
        // When last is 0.0, the call only records a baseline and posts nothing. Example: last
        // 10,000, current 25,000, threshold 10,000 gives delta 15,000, which is shown as "15т".
        if (delta >= threshold && last > 0.0) {
            notify(
                context, 1001, "Крупная продажа 🎉",
                "Выручка выросла на ${compact(delta)} сом"
            )
        }
        // Saved on every call, so the next delta is measured from this check, not from the last
        // alert. A drop in revenue also lowers the baseline.
        p.edit().putString(KEY_LAST_LARGE_SALE, currentRevenue.toString()).apply()
    }

    /** Ежедневные итоги — один раз в день, после заданного часа */
    fun checkDailySummary(
        context: Context,
        hour: Int,
        revenue: Double,
        salesCount: Int,
        profit: Double,
        expenses: Double
    ) {
        val now = java.util.Calendar.getInstance()
        // Returns before the given hour without writing anything, so a later call that day can
        // still post.
        if (now.get(java.util.Calendar.HOUR_OF_DAY) < hour) return
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            .format(java.util.Date())
        val p = prefs(context)
        // Allows at most one summary per calendar day in the device's time zone.
        if (p.getString(KEY_LAST_SUMMARY_DATE, "") == today) return
        notify(
            context, 1002, "Итоги дня 📊",
            "Выручка: ${compact(revenue)} · Чеков: $salesCount · Прибыль: ${compact(profit)} · Расходы: ${compact(expenses)}"
        )
        p.edit().putString(KEY_LAST_SUMMARY_DATE, today).apply()
    }

    /** Низкий остаток — не чаще раза в 4 часа */
    fun checkLowStock(context: Context, items: List<String>) {
        if (items.isEmpty()) return
        val p = prefs(context)
        val last = p.getLong(KEY_LAST_LOW_STOCK, 0L)
        val nowMs = System.currentTimeMillis()
        // The cooldown counts from the last alert actually sent. The default of 0 lets the first
        // check through.
        if (nowMs - last < LOW_STOCK_COOLDOWN_MS) return
        val head = items.take(3).joinToString(", ")
        // Example: five items list the first three, then " и ещё 2".
        val more = if (items.size > 3) " и ещё ${items.size - 3}" else ""
        notify(
            context, 1003, "Низкий остаток ⚠️",
            "Заканчивается: $head$more"
        )
        p.edit().putLong(KEY_LAST_LOW_STOCK, nowMs).apply()
    }

    /** Тестовое уведомление — не требует данных */
    fun sendTest(context: Context) {
        notify(context, 1099, "Тест уведомления", "Уведомления Market Pro работают ✅")
    }

    /**
     * Examples: 1,250,000 gives "1.3м", 15,400 gives "15т", and 999 gives "999". Negative values
     * fall through to the plain branch.
     */
    private fun compact(v: Double): String = when {
        v >= 1_000_000 -> "%.1fм".format(java.util.Locale.US, v / 1_000_000)
        v >= 1_000 -> "%.0fт".format(java.util.Locale.US, v / 1_000)
        else -> "%.0f".format(java.util.Locale.US, v)
    }
}
