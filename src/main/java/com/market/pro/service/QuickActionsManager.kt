/*
 * Publishes three launcher shortcuts for the app, each opening MainActivity with an extra naming
 * the action so the activity can route it. register builds the list with build and sets it in one
 * call.
 */
package com.market.pro.service

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.market.pro.MainActivity
import com.market.pro.R

object QuickActionsManager {

    fun register(context: Context) {
        val shortcuts = listOf(
            build(context, "add_expense", "Добавить расход", R.drawable.ic_launcher_foreground),
            build(context, "reports", "Сводка за сегодня", R.drawable.ic_launcher_foreground),
            build(context, "export_pdf", "Экспорт PDF", R.drawable.ic_launcher_foreground)
        )
        // Failures to register shortcuts are ignored.
        try {
            // setDynamicShortcuts replaces any dynamic shortcuts already published, so calling
            // register again does not add duplicates.
            ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)
        } catch (e: Exception) {
        }
    }

    /**
     * The id serves as both the shortcut id and the quick_action extra value.
     */
    private fun build(context: Context, id: String, label: String, icon: Int): ShortcutInfoCompat {
        val intent = Intent(context, MainActivity::class.java).apply {
            // Shortcut intents must carry an action; ACTION_VIEW fills that role here.
            action = Intent.ACTION_VIEW
            putExtra("quick_action", id)
        }
        return ShortcutInfoCompat.Builder(context, id)
            .setShortLabel(label)
            .setLongLabel(label)
            .setIcon(IconCompat.createWithResource(context, icon))
            .setIntent(intent)
            .build()
    }
}
