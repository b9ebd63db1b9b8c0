/*
 * Implements KeyValueStore on a private SharedPreferences file named by preferenceName. Writes use
 * apply(), so they are saved in the background and report no failure.
 */
package com.h2o.services.persistence

import android.content.Context

class AndroidKeyValueStore(
    context: Context,
    preferenceName: String
) : KeyValueStore {
    /**
     * Going through applicationContext keeps this object from holding an Activity that was passed
     * in as context.
     */
    private val preferences = context.applicationContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    override fun getString(key: String): String? = preferences.getString(key, null)

    override fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
