/*
 * Keeps one lazily created instance of each persistence repository per process, using
 * double-checked locking. The volatile fields let every thread see an instance once it is stored.
 * The second null check inside synchronized stops two threads from both building one. Each
 * accessor uses only the context from its first call and ignores the context passed on later
 * calls.
 */
package com.h2o.services.persistence

import android.content.Context

object PersistenceRepositories {
    @Volatile private var device: DeviceRepository? = null
    @Volatile private var settings: SettingsRepository? = null
    @Volatile private var sessions: PpgSessionRepository? = null
    @Volatile private var csv: PpgCsvStorage? = null

    fun device(context: Context): DeviceRepository {
        return device ?: synchronized(this) {
            // Each repository gets its own preference file. Here they are "H2O" for the device and
            // "app_shared_prefs" for settings.
            device ?: DeviceRepositoryImpl(
                AndroidKeyValueStore(context, "H2O")
            ).also { device = it }
        }
    }

    fun settings(context: Context): SettingsRepository {
        return settings ?: synchronized(this) {
            settings ?: SettingsRepositoryImpl(
                AndroidKeyValueStore(context, "app_shared_prefs")
            ).also { settings = it }
        }
    }

    fun sessions(context: Context): PpgSessionRepository {
        return sessions ?: synchronized(this) {
            sessions ?: PpgSessionRepositoryImpl(
                AndroidKeyValueStore(context, "h2o_ppg_sessions")
            ).also { sessions = it }
        }
    }

    fun csv(context: Context): PpgCsvStorage {
        return csv ?: synchronized(this) {
            csv ?: AndroidPpgCsvStorage(context).also { csv = it }
        }
    }
}
