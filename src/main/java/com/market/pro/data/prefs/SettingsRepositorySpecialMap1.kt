package com.market.pro.data.prefs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 컬러 스킴 (기본 dark).
 */
val themeMode: Flow<String> = prefs.map { mapColorScheme(it) }
