package com.market.pro.data.prefs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 금액 표시 여부 (기본 true).
 */
val showAmounts: Flow<Boolean> = prefs.map { mapShowAmounts(it) }
