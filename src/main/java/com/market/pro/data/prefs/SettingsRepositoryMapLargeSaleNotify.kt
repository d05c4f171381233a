package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * 대량매도 알림 사용 여부 값 (없으면 true).
 */
internal fun mapLargeSaleNotify(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.LARGE_SALE_ON] ?: true
