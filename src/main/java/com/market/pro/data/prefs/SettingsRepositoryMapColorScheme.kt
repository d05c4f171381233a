package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * The colour scheme ("dark" when unset).
 */
internal fun mapColorScheme(prefs: Preferences): String = prefs[SettingsRepository.Keys.COLOR_SCHEME] ?: "dark"
