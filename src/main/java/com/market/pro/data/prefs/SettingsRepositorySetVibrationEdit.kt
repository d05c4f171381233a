package com.market.pro.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes the vibration flag into the given preferences, replacing any stored value.
 */
internal fun setVibrationEdit(
    v: Boolean,
    it: MutablePreferences,
) {
    it[SettingsRepository.Keys.VIBRATION] = v
}
