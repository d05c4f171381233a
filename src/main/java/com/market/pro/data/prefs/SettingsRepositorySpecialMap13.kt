package com.market.pro.data.prefs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 대량매도 알림 사용 여부 (기본 true).
 */
val largeSaleNotify: Flow<Boolean> = prefs.map { mapLargeSaleNotify(it) }
