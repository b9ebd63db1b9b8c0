package com.h2o.services.ble.vendor

/**
 * Point-in-time view of callback volumes and failure counters.
 */
data class VendorEventDiagnosticsSnapshot(
    val scanEvents: Long,
    val connectionEvents: Long,
    val descriptorEvents: Long,
    val commandResponseEvents: Long,
    val rawNotificationEvents: Long,
    val suppressedCommandLikeEvents: Long,
    val staleCallbacks: Long,
    val mappingFailures: Long
)
