/*
 * Keeps the latest BLE telemetry snapshot and pushes every changed snapshot to registered
 * observers. Heart rate, temperature, battery and clearTelemetry all route through update, which
 * applies a copy transform under a compare-and-set retry loop. It then notifies a copy of the
 * observer list, taken under observerLock, on the caller's thread. Observers are deduplicated by
 * identity, and a newly added one gets the current snapshot replayed. An exception thrown by one
 * observer goes to onObserverError, and the remaining observers are still notified.
 */
package com.h2o.services.ble.presentation

import com.h2o.logging.AppLogger
import java.util.concurrent.atomic.AtomicReference

class BlePresentationStore(
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val onObserverError: (Exception) -> Unit = { error ->
        AppLogger.e(TAG, "BLE presentation observer failed", error)
    },
) {
    // Only update replaces this, via compareAndSet, so concurrent readings never drop each other's
    // fields.
    private val current = AtomicReference(BlePresentationSnapshot())
    // Guarded by observerLock; update iterates a copy, so callbacks may add or remove observers
    // without breaking iteration.
    private val observers = mutableListOf<BlePresentationObserver>()
    private val observerLock = Any()

    fun snapshot(): BlePresentationSnapshot = current.get()

    fun addObserver(observer: BlePresentationObserver, replay: Boolean = true) {
        val shouldReplay = synchronized(observerLock) {
            // Matches by identity, so a repeated add neither registers the observer twice nor
            // replays to it.
            if (observers.any { it === observer }) {
                false
            } else {
                observers.add(observer)
                true
            }
        }
        // Runs outside the lock, so this replay can interleave with a concurrent update's
        // notification.
        if (shouldReplay && replay) notifyObserver(observer, snapshot())
    }

    fun removeObserver(observer: BlePresentationObserver) {
        synchronized(observerLock) {
            observers.removeAll { it === observer }
        }
    }

    fun onHeartRateReceived(value: String) {
        // " 72 " gives bpm 72 and text "72"; "--" gives bpm null, and the text still shows "--".
        val normalized = value.trim()
        update { snapshot ->
            snapshot.copy(
                heartRate = HeartRateReading(
                    bpm = normalized.toIntOrNull(),
                    displayText = normalized,
                ),
                lastUpdatedAtMillis = nowMillis(),
            )
        }
    }

    fun onTemperatureReceived(value: String) {
        val normalized = value.trim()
        update { snapshot ->
            snapshot.copy(
                bodyTemperature = TemperatureReading(
                    celsius = normalized.replace(',', '.').toDoubleOrNull(),
                    displayText = normalized,
                ),
                lastUpdatedAtMillis = nowMillis(),
            )
        }
    }

    fun onBatteryLevelReceived(percent: Int) {
        update { snapshot ->
            snapshot.copy(
                batteryPercent = percent,
                lastUpdatedAtMillis = nowMillis(),
            )
        }
    }

    fun clearTelemetry() {
        // The fresh timestamp normally makes this differ from the previous snapshot, so observers
        // hear about the clear.
        update { BlePresentationSnapshot(lastUpdatedAtMillis = nowMillis()) }
    }

    // Retries until the new snapshot is swapped in atomically; an unchanged snapshot notifies no one.
    private fun update(transform: (BlePresentationSnapshot) -> BlePresentationSnapshot) {
        var next: BlePresentationSnapshot
        do {
            val previous = current.get()
            // May run more than once if another thread wins the swap, calling nowMillis again.
            next = transform(previous)
            if (next == previous) return
        } while (!current.compareAndSet(previous, next))
        // Notifications happen after the swap without ordering, so concurrent updates may reach
        // observers out of order.
        val observersSnapshot = synchronized(observerLock) { observers.toList() }
        observersSnapshot.forEach { observer ->
            notifyObserver(observer, next)
        }
    }

    private fun notifyObserver(observer: BlePresentationObserver, snapshot: BlePresentationSnapshot) {
        try {
            observer.onBlePresentationChanged(snapshot)
        } catch (failure: Exception) {
            onObserverError(failure)
        }
    }

    companion object {
        private const val TAG = "H2O BlePresentationStore"
    }
}
