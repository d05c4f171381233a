package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * Whether amounts are shown (true when unset).
 */
internal fun mapShowAmounts(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.SHOW_AMOUNTS] ?: true
