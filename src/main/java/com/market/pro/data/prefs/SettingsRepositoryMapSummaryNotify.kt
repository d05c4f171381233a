package com.market.pro.data.prefs

import androidx.datastore.preferences.core.Preferences

/**
 * 요약 알림 사용 여부 값 (없으면 true).
 */
internal fun mapSummaryNotify(prefs: Preferences): Boolean = prefs[SettingsRepository.Keys.SUMMARY_ON] ?: true
