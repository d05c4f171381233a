/*
 * Every setting is exposed as a Flow mapped from the one preferences stream, with a fixed default
 * while its key is absent. Each setting also has a suspend setter that writes that single key in
 * one edit. Reads and writes for the same file go through the one shared DataStore. After a write,
 * every collected Flow emits again.
 */
package com.market.pro.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's settings, kept in a DataStore preferences file in the app's files dir.
 */
class SettingsRepository(context: Context) {

    /**
     * These strings are the stored names, so renaming one leaves earlier saved values under the
     * old name unread; several differ from their property names, such as COMPACT → "compact_mode".
     */
    object Keys {
        val COLOR_SCHEME = stringPreferencesKey("color_scheme")
        val COMPACT = booleanPreferencesKey("compact_mode")
        val SHOW_AMOUNTS = booleanPreferencesKey("show_amounts")
        val SUMMARY_ON = booleanPreferencesKey("summary_notify")
        val LARGE_SALE_ON = booleanPreferencesKey("large_sale_notify")
        val VIBRATION = booleanPreferencesKey("vibration")
        val NOTIFICATIONS = booleanPreferencesKey("notifications")
        val LANGUAGE = stringPreferencesKey("language")
        val BIOMETRIC = booleanPreferencesKey("biometric_lock")
        val LARGE_SALE_THRESHOLD = doublePreferencesKey("large_sale_threshold")
        val SUMMARY_HOUR = intPreferencesKey("summary_hour")
    }

    // DataStore allows one instance per file in a process, so every repository on a file shares it.
    private val store: DataStore<Preferences> = File(context.filesDir, "datastore/settings.preferences_pb").let { file ->
        stores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
    }

    /**
     * Each Flow below maps this stream, so one edit makes every collected setting emit, including
     * those whose value did not change.
     */
    val prefs: Flow<Preferences> = store.data

    /**
     * Colour scheme (default "dark").
     */
    val themeMode: Flow<String> = prefs.map { mapColorScheme(it) }

    /**
     * Compact mode (default false).
     */
    val compactMode: Flow<Boolean> = prefs.map { mapCompactMode(it) }

    /**
     * Whether amounts are shown (default true).
     */
    val showAmounts: Flow<Boolean> = prefs.map { mapShowAmounts(it) }

    /**
     * Whether the daily summary notification is on (default true).
     */
    val summaryNotify: Flow<Boolean> = prefs.map { mapSummaryNotify(it) }

    /**
     * Whether the large-sale notification is on (default true).
     */
    val largeSaleNotify: Flow<Boolean> = prefs.map { mapLargeSaleNotify(it) }

    /**
     * A default holds only while the key is absent; once a setter writes, even the default value,
     * the stored value is read back.
     */
    val notificationsEnabled: Flow<Boolean> = prefs.map { it[Keys.NOTIFICATIONS] ?: true }
    val language: Flow<String> = prefs.map { it[Keys.LANGUAGE] ?: "ru" }
    val biometricLock: Flow<Boolean> = prefs.map { it[Keys.BIOMETRIC] ?: false }
    val vibration: Flow<Boolean> = prefs.map { it[Keys.VIBRATION] ?: true }
    /**
     * 5000.0 while unset; any Double passed to the setter is stored as given.
     */
    val largeSaleThreshold: Flow<Double> = prefs.map { it[Keys.LARGE_SALE_THRESHOLD] ?: 5000.0 }
    /**
     * 20 while unset; setSummaryHour stores any Int without clamping.
     */
    val summaryHour: Flow<Int> = prefs.map { it[Keys.SUMMARY_HOUR] ?: 20 }

    /**
     * Each setter runs one DataStore edit, which suspends until the change is written; the prefs
     * stream then emits the new values.
     */
    suspend fun setColorScheme(v: String) { store.edit { it[Keys.COLOR_SCHEME] = v } }
    suspend fun setCompact(v: Boolean) { store.edit { it[Keys.COMPACT] = v } }
    suspend fun setShowAmounts(v: Boolean) { store.edit { it[Keys.SHOW_AMOUNTS] = v } }
    suspend fun setSummaryNotify(v: Boolean) { store.edit { it[Keys.SUMMARY_ON] = v } }
    suspend fun setLargeSaleNotify(v: Boolean) { store.edit { it[Keys.LARGE_SALE_ON] = v } }
    /**
     * Vibration alone passes its value and the mutable preferences to setVibrationEdit instead of
     * writing the key inline.
     */
    suspend fun setVibration(v: Boolean) { store.edit { setVibrationEdit(v, it) } }
    suspend fun setNotifications(v: Boolean) { store.edit { it[Keys.NOTIFICATIONS] = v } }
    suspend fun setLanguage(v: String) { store.edit { it[Keys.LANGUAGE] = v } }
    suspend fun setBiometricLock(v: Boolean) { store.edit { it[Keys.BIOMETRIC] = v } }
    suspend fun setLargeSaleThreshold(v: Double) { store.edit { it[Keys.LARGE_SALE_THRESHOLD] = v } }
    suspend fun setSummaryHour(v: Int) { store.edit { it[Keys.SUMMARY_HOUR] = v } }

    /**
     * One map for the whole process, keyed by absolute file path, so repositories made with
     * different Context objects reuse the DataStore already opened for that file.
     */
    private companion object {
        val stores = ConcurrentHashMap<String, DataStore<Preferences>>()
    }
}
