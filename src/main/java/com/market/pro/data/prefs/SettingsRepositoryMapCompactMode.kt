package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * 컴팩트 모드 값 (없으면 false).
 */
internal fun mapCompactMode(it: Preferences): Boolean = it[SettingsRepository.Keys.COMPACT] ?: false
