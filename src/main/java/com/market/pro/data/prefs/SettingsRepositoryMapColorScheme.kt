package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * 컬러 스킴 값 (없으면 "dark").
 */
internal fun mapColorScheme(prefs: Preferences): String = prefs[SettingsRepository.Keys.COLOR_SCHEME] ?: "dark"
