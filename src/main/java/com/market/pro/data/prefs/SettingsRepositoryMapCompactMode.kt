package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * 컴팩트 모드 값 (없으면 false).
 */
internal fun mapCompactMode(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.COMPACT] ?: false
