/*
 * Names the reasons a Rejected result carries when an action is refused before its operation runs.
 */
package com.h2o.services.ble.application

enum class ApplicationRejectionReason {
    BLUETOOTH_UNAVAILABLE,
    NOT_CONNECTED,
    DESCRIPTOR_NOT_READY,
    SETUP_IN_PROGRESS,
    RECONNECT_IN_PROGRESS,
    PPG_ALREADY_RUNNING,
    PPG_NOT_RUNNING,
    COMMAND_BLOCKED_DURING_PPG,
    INVALID_DEVICE
}
