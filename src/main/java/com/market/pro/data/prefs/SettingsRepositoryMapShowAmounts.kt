package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * 금액 표시 여부 값 (없으면 true).
 */
internal fun mapShowAmounts(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.SHOW_AMOUNTS] ?: true
