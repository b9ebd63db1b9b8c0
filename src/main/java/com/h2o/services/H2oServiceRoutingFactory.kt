/*
 * Builds the two BLE-side helpers from one set of caller-supplied lambdas. The three
 * packet-handling callbacks go straight to a RawNotificationRouter. A
 * PpgConnectionRecoveryController gets an Operations object whose six overridden methods each
 * forward to the matching binding. Each create() call builds new instances, and nothing is cached.
 */
package com.h2o.services

import com.h2o.services.ble.DisconnectResult
import com.h2o.services.ble.RawNotificationRouter
import com.h2o.services.ppg.PpgConnectionRecoveryController

internal class H2oServiceRoutingFactory(
    private val bindings: Bindings,
) {
    data class Routing(
        val rawNotificationRouter: RawNotificationRouter,
        val connectionRecoveryController: PpgConnectionRecoveryController,
    )

    /**
     * Groups the lambdas the caller supplies. Their Boolean and DisconnectResult values are passed
     * through unchanged, so the router and controller decide what they mean.
     */
    data class Bindings(
        val recordRawCallback: (ByteArray, Long) -> Boolean,
        val handleBatteryResponse: (ByteArray) -> Boolean,
        val processPpgPacket: (ByteArray, Long) -> Boolean,
        val isRecording: () -> Boolean,
        val isConnected: () -> Boolean,
        val isReconnectActive: () -> Boolean,
        val flushCsv: () -> Boolean,
        val prepareReconnect: () -> Unit,
        val disconnect: (String) -> DisconnectResult,
    )

    /**
     * Every call returns a fresh router and controller, so calling twice yields two independent
     * pairs that share the same bindings.
     */
    fun create(): Routing {
        val rawNotificationRouter = RawNotificationRouter(
            recordRawCallback = bindings.recordRawCallback,
            handleBatteryResponse = bindings.handleBatteryResponse,
            processPpgPacket = bindings.processPpgPacket,
        )
        val connectionRecoveryController = PpgConnectionRecoveryController(
            object : PpgConnectionRecoveryController.Operations {
                override fun isRecording(): Boolean = bindings.isRecording()

                override fun isConnected(): Boolean = bindings.isConnected()

                override fun isReconnectActive(): Boolean = bindings.isReconnectActive()

                override fun flushCsv(): Boolean = bindings.flushCsv()

                override fun prepareReconnect() {
                    bindings.prepareReconnect()
                }

                // The reason string reaches the disconnect binding unchanged, and its result is
                // returned as is.
                override fun disconnect(reason: String): DisconnectResult = bindings.disconnect(reason)
            },
        )
        return Routing(
            rawNotificationRouter = rawNotificationRouter,
            connectionRecoveryController = connectionRecoveryController,
        )
    }
}
