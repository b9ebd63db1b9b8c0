package com.h2o.services.ble.state

/** High-level radio connection lifecycle for the BLE boundary. */
enum class ConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    /**
     * The only status under which descriptorReady may be true.
     */
    CONNECTED,
    RECONNECTING,
    DISCONNECTING
}
