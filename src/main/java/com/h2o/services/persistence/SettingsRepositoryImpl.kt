/*
 * Stores the weight string under one KeyValueStore key; getWeight returns an empty string when
 * nothing has been saved.
 */
package com.h2o.services.persistence

class SettingsRepositoryImpl(
    private val store: KeyValueStore,
) : SettingsRepository {

    override fun getWeight(): String = store.getString(KEY_WEIGHT).orEmpty()

    override fun setWeight(value: String) {
        store.putString(KEY_WEIGHT, value)
    }

    companion object {
        private const val KEY_WEIGHT = "weight"
    }
}
