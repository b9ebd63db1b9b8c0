/*
 * Lists the outcomes BleGateway.disconnect returns, in place of a plain Boolean.
 */
package com.h2o.services.ble.api

enum class BleDisconnectResult {
    DISCONNECTED,
    ALREADY_DISCONNECTED,
    TRANSPORT_UNAVAILABLE,
    FAILED
}
