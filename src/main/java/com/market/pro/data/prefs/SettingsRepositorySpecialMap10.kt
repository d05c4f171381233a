package com.market.pro.data.prefs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 컴팩트 모드 (기본 false).
 */
val compactMode: Flow<Boolean> = prefs.map { mapCompactMode(it) }
