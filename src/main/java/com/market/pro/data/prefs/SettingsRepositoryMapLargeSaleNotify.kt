package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * Whether the large-sale notification is on (true when unset).
 */
internal fun mapLargeSaleNotify(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.LARGE_SALE_ON] ?: true
