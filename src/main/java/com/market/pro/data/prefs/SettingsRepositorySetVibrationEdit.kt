/*
 * Stores the vibration flag in the given mutable DataStore preferences, replacing any earlier
 * value.
 */
package com.market.pro.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun setVibrationEdit(
    v: Boolean,
    prefs: MutablePreferences,
) {
    prefs[SettingsRepository.Keys.VIBRATION] = v
}
