package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * The compact mode flag (false when unset).
 */
internal fun mapCompactMode(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.COMPACT] ?: false
