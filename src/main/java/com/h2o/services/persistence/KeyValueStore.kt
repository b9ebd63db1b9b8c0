/*
 * A minimal string store that DeviceRepositoryImpl reads and writes through.
 */
package com.h2o.services.persistence

interface KeyValueStore {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun remove(key: String)
}
