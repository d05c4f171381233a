package com.market.pro.data.prefs

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.market.pro.data.models.SavedAccount

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Stores saved accounts in shared preferences as JSON.
 *
 * The most recently saved account is always first in the list.
 */
class AccountManager(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("market_accounts", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val key = "saved_accounts"

    /**
     * load() runs during construction and reads prefs, gson and key. Those fields must stay
     * declared above this line, or they are still null when load() runs.
     */
    private val _accounts = MutableStateFlow(load())
    val accounts: StateFlow<List<SavedAccount>> = _accounts.asStateFlow()

    private fun load(): List<SavedAccount> {
        val json = prefs.getString(key, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<SavedAccount>>() {}.type
            // Gson returns null for the JSON literal "null", and that case also yields an empty
            // list.
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            // Unparseable JSON is treated as no accounts. The next persist overwrites it.
            emptyList()
        }
    }

    private fun persist(list: List<SavedAccount>) {
        // The flow changes first. apply() writes to disk asynchronously, so a crash right after
        // can lose the write.
        _accounts.value = list
        prefs.edit().putString(key, gson.toJson(list)).apply()
    }

    /** Add or update an account. The same user id on the same server replaces the old entry. */
    fun save(account: SavedAccount) {
        val filtered = _accounts.value.filterNot {
            it.id == account.id && it.serverUrl == account.serverUrl
        }
        // The account is prepended, so re-saving an existing account moves it to the front.
        persist(listOf(account) + filtered)
    }

    /** Remove one account from the list. */
    fun remove(id: Int, serverUrl: String) {
        persist(_accounts.value.filterNot { it.id == id && it.serverUrl == serverUrl })
    }

    fun count(): Int = _accounts.value.size

    // The account the app works with, kept as "id@serverUrl" so the session survives a restart.
    private val currentKey = "current_account"
    private val _current = MutableStateFlow(findCurrent())
    val current: StateFlow<SavedAccount?> = _current.asStateFlow()

    private fun findCurrent(): SavedAccount? {
        val key = prefs.getString(currentKey, null) ?: return null
        return _accounts.value.firstOrNull { "${it.id}@${it.serverUrl}" == key }
    }

    /** Makes a saved account the current one; like [save], it moves to the front. */
    fun switchTo(account: SavedAccount) {
        save(account)
        prefs.edit().putString(currentKey, "${account.id}@${account.serverUrl}").apply()
        _current.value = account
    }

    /** Ends the current session; the account itself stays saved. */
    fun clearCurrent() {
        prefs.edit().remove(currentKey).apply()
        _current.value = null
    }
}
