package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * Whether the daily summary notification is on (true when unset).
 */
internal fun mapSummaryNotify(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.SUMMARY_ON] ?: true
