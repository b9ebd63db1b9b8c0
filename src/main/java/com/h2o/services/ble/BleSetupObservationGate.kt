package com.h2o.services.ble

/**
 * Lets a pending setup request observe each distinct state once, skipping repeated
 * values such as a replayed latest state.
 */
internal class BleSetupObservationGate {
    private var requested = false
    private var lastState: BleSetupCoordinator.State? = null

    fun begin() {
        requested = true
        // Clearing lastState lets the first state after begin() pass even if it equals the last
        // one seen.
        lastState = null
    }

    fun cancel() {
        requested = false
    }

    fun accept(state: BleSetupCoordinator.State): Boolean {
        if (!requested || state == lastState) return false
        lastState = state
        return true
    }
}
