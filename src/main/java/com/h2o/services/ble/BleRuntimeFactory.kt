/*
 * Builds a BleRuntime by wiring its parts in dependency order: gateway, scan controller,
 * connection transport, then connection runtime. The scan controller uses the injected postDelayed
 * and removeCallbacks for its timing, and it drives scans through the gateway's startScan and
 * stopScan. The gateway receives a callback that destroys the scan controller. The connection
 * runtime gets the supplied callbacks with stopScan rebound to this runtime's scan controller.
 */
package com.h2o.services.ble

import com.h2o.services.ble.api.BleEventListener
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.ble.state.ConnectionStateStore

class BleRuntimeFactory(
    private val postDelayed: (Runnable, Long) -> Unit,
    private val removeCallbacks: (Runnable) -> Unit,
    private val gatewayFactory: (() -> Unit) -> BleGateway,
    private val eventListener: BleEventListener,
    private val commandLogger: BleCommandLogger,
    private val connectionState: ConnectionStateStore,
    private val connectionProviders: BleConnectionRuntimeFactory.Providers,
    private val connectionCallbacks: BleConnectionRuntimeFactory.Callbacks,
    private val config: Config = Config()
) {

    data class Config(
        val scanTimeoutMs: Long = 5_000L,
        val connection: BleConnectionRuntimeFactory.Config =
            BleConnectionRuntimeFactory.Config()
    ) {
        init {
            // A zero or negative scan timeout fails construction with IllegalArgumentException.
            require(scanTimeoutMs > 0L)
        }
    }

    fun create(): BleRuntime {
        // The gateway may call back before the scan controller exists; that call is then a no-op.
        var scanControllerRef: BleScanController? = null

        val gateway = gatewayFactory {
            scanControllerRef?.destroy()
        }
        val scanController = BleScanController(
            postDelayed = postDelayed,
            removeCallbacks = removeCallbacks,
            startScanTransport = gateway::startScan,
            stopScanTransport = gateway::stopScan,
            scanTimeoutMs = config.scanTimeoutMs
        )
        // From this point on, the gateway's destroy callback reaches this controller.
        scanControllerRef = scanController
        gateway.setListener(eventListener)

        val transport = BleConnectionTransport(
            bleGateway = gateway,
            commandLogger = commandLogger
        )

        // The caller's stopScan callback is replaced, so the connection runtime stops this
        // runtime's scan controller rather than any other.
        val connectionRuntime = BleConnectionRuntimeFactory(
            connectionTransport = transport,
            gateway = gateway,
            commandLogger = commandLogger,
            connectionState = connectionState,
            providers = connectionProviders,
            callbacks = connectionCallbacks.copy(
                stopScan = { scanController.stop() }
            ),
            config = config.connection
        ).create()

        return BleRuntime(
            gateway = gateway,
            connectionState = connectionState,
            scanController = scanController,
            connectionTransport = transport,
            connectionRuntime = connectionRuntime
        )
    }
}
