/*
 * Outcomes a disconnect attempt reports, separating already-disconnected from outright failure.
 */
package com.h2o.services.ble

enum class DisconnectResult {
    DISCONNECTED,
    ALREADY_DISCONNECTED,
    MOVEMENT_UNAVAILABLE,
    FAILED,
}
