/*
 * Holds independent atomic counters for each callback kind, for suppressed responses, for stale
 * callbacks and for mapping failures, bumped by VendorCallbackAdapter from SDK callbacks. Each
 * record method returns the post-increment value, and snapshot copies all counters into a
 * VendorEventDiagnosticsSnapshot.
 */
package com.h2o.services.ble.vendor

import java.util.concurrent.atomic.AtomicLong

/**
 * Thread-safe counters for vendor callback diagnostics.
 */
class VendorEventDiagnostics {
    private val scanEvents = AtomicLong()
    private val connectionEvents = AtomicLong()
    private val descriptorEvents = AtomicLong()
    private val commandResponseEvents = AtomicLong()
    private val rawNotificationEvents = AtomicLong()
    private val suppressedCommandLikeEvents = AtomicLong()
    private val staleCallbacks = AtomicLong()
    private val mappingFailures = AtomicLong()

    fun recordScanEvent(): Long = scanEvents.incrementAndGet()

    fun recordConnectionEvent(): Long = connectionEvents.incrementAndGet()

    fun recordDescriptorEvent(): Long = descriptorEvents.incrementAndGet()

    fun recordCommandResponseEvent(): Long = commandResponseEvents.incrementAndGet()

    fun recordRawNotificationEvent(): Long = rawNotificationEvents.incrementAndGet()

    fun recordSuppressedCommandLikeEvent(): Long = suppressedCommandLikeEvents.incrementAndGet()

    /**
     * The returned total drives the adapter's stale-log throttling, so it has to stay the
     * incremented value rather than a separate read.
     */
    fun recordStaleCallback(): Long = staleCallbacks.incrementAndGet()

    /**
     * Incremented both for unmappable payloads and for consumer exceptions in the adapter.
     */
    fun recordMappingFailure(): Long = mappingFailures.incrementAndGet()

    fun currentScanEventCount(): Long = scanEvents.get()

    fun currentRawNotificationEventCount(): Long = rawNotificationEvents.get()

    /**
     * Each counter is read separately, so under concurrent callbacks the fields need not come from
     * one instant; scanEvents may already include an event whose sibling counters were read before
     * it.
     */
    fun snapshot(): VendorEventDiagnosticsSnapshot =
        VendorEventDiagnosticsSnapshot(
            scanEvents = scanEvents.get(),
            connectionEvents = connectionEvents.get(),
            descriptorEvents = descriptorEvents.get(),
            commandResponseEvents = commandResponseEvents.get(),
            rawNotificationEvents = rawNotificationEvents.get(),
            suppressedCommandLikeEvents = suppressedCommandLikeEvents.get(),
            staleCallbacks = staleCallbacks.get(),
            mappingFailures = mappingFailures.get()
        )
}
