package com.market.pro.data.prefs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 요약 알림 사용 여부 (기본 true).
 */
val summaryNotify: Flow<Boolean> = prefs.map { mapSummaryNotify(it) }
