/*
 * Stores and reads primitive values in one private preferences file, choosing the typed
 * SharedPreferences call from the runtime type of the value or default passed in. Every write
 * opens a fresh editor and commits it with apply.
 */
package com.h2o

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsManager {
    private const val PREF_NAME = "app_shared_prefs"
    const val EMAIL_KEY = "email"
    const val PASSWORD_KEY = "password"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    // Generic setter
    fun <T> set(context: Context, key: String, value: T) {
        val editor = prefs(context).edit()
        // The branch is chosen by runtime type, so a Double, any other type, or a null value falls
        // to the else branch and throws.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw IllegalArgumentException("Unsupported type")
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value.
        editor.apply()
    }

    // Generic getter
    @Suppress("UNCHECKED_CAST")
    fun <T> get(context: Context, key: String, defaultValue: T): T {
        val prefs = prefs(context)
        // The default's type picks the reader, so a key stored as Int and read with a String
        // default throws ClassCastException from SharedPreferences.
        return when (defaultValue) {
            is String -> prefs.getString(key, defaultValue) as T
            is Int -> prefs.getInt(key, defaultValue) as T
            is Boolean -> prefs.getBoolean(key, defaultValue) as T
            is Float -> prefs.getFloat(key, defaultValue) as T
            is Long -> prefs.getLong(key, defaultValue) as T
            else -> throw IllegalArgumentException("Unsupported type")
        }
    }

    // Helper: remove single key
    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }

    // Helper: clear all prefs
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
