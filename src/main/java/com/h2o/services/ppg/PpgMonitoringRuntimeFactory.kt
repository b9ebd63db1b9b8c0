/*
 * Assembles a PPG monitoring runtime from shared monitors, host-state providers and outward
 * callbacks. Scheduler ticks drive the UI rate and health check coordinators, which read the
 * monitors and forward stalls and sample rates to the recovery coordinator. A transport restart
 * reported by that coordinator resets the lifecycle windows and then notifies the host. The same
 * monitor instances feed the health checks and are reset and started by the lifecycle coordinator,
 * so each create call builds a new coordinator graph over shared monitor state.
 */
package com.h2o.services.ppg

import com.h2o.services.ble.BleCommandLogger

/**
 * recoveryScheduler and config have defaults, so callers may omit them. sampleRateMonitor and
 * uiRateMonitor share a type but are separate instances: one is read by the health checks and
 * reset through its own lifecycle hooks, the other only by the UI rate ticks.
 */
class PpgMonitoringRuntimeFactory(
    private val transportController: PpgTransportController,
    private val commandLogger: BleCommandLogger,
    private val streamMonitor: PpgStreamMonitor,
    private val sampleRateMonitor: PpgSampleRateMonitor,
    private val uiRateMonitor: PpgSampleRateMonitor,
    private val deliveryMonitor: PpgDeliveryMonitor,
    private val recoveryScheduler: PpgRecoveryScheduler = AndroidPpgRecoveryScheduler(),
    private val providers: Providers,
    private val callbacks: Callbacks,
    private val config: Config = Config(),
) {
    /**
     * Each provider is a lambda called at the moment a check needs it, so coordinators see current
     * host state rather than a value captured during create.
     */
    data class Providers(
        val isRecording: () -> Boolean,
        val isConnected: () -> Boolean,
        val isDescriptorReady: () -> Boolean,
        val isBluetoothAvailable: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val ingressSnapshot: () -> PpgPacketIngress.Snapshot,
        val queueSize: () -> Int,
        val droppedQueuePackets: () -> Long,
    )

    /**
     * resetIngressAcceptedTiming goes to the lifecycle coordinator and publishUiRate to the UI
     * rate coordinator. The three recovery callbacks run from inside the recovery listener built
     * in create.
     */
    data class Callbacks(
        val resetIngressAcceptedTiming: () -> Unit,
        val publishUiRate: (Double) -> Unit,
        val onRecoveryStateChanged: (PpgRecoveryCoordinator.State) -> Unit,
        val onTransportRestarted: (PpgRecoveryCoordinator.RestartReason) -> Unit,
        val onConnectionRecoveryRequired: (PpgRecoveryCoordinator.ConnectionRecoveryReason) -> Unit,
    )

    /**
     * Values pass unchanged into the recovery coordinator and the scheduler; for example, the
     * defaults give UI ticks every 1 s, stream checks every 5 s and sample rate checks every 30 s.
     */
    data class Config(
        val restartDelayMs: Long = 1_000L,
        val gracePeriodMs: Long = 5_000L,
        val restartCooldownMs: Long = 30_000L,
        val lowSampleRateThresholdHz: Double = 90.0,
        val lowRateWindowsBeforeRestart: Int = 2,
        val maxSafePpgQueueSize: Int = 10,
        val uiRateIntervalMs: Long = 1_000L,
        val streamCheckIntervalMs: Long = 5_000L,
        val sampleRateCheckIntervalMs: Long = 30_000L,
    ) {
        /**
         * A failing require throws IllegalArgumentException during construction, so an invalid
         * Config never reaches create. The three tick intervals and the sample rate threshold must
         * be strictly positive. Delays, the cooldown and maxSafePpgQueueSize may be zero, and
         * lowRateWindowsBeforeRestart must be at least 1.
         */
        init {
            require(restartDelayMs >= 0L)
            require(gracePeriodMs >= 0L)
            require(restartCooldownMs >= 0L)
            require(lowSampleRateThresholdHz > 0.0)
            require(lowRateWindowsBeforeRestart > 0)
            require(maxSafePpgQueueSize >= 0)
            require(uiRateIntervalMs > 0L)
            require(streamCheckIntervalMs > 0L)
            require(sampleRateCheckIntervalMs > 0L)
        }
    }

    /**
     * Construction order follows what each lambda calls. Recovery comes first, then the UI rate
     * coordinator, scheduler, lifecycle and descriptor restore coordinators in turn, and each
     * builder's lambdas only reach objects that are already built or assigned by the time they
     * run.
     */
    fun create(): PpgMonitoringRuntime {
        // Assigned below; the recovery listener needs it before it exists.
        lateinit var lifecycleCoordinator: PpgMonitoringLifecycleCoordinator

        // This is built first because the health check and descriptor restore lambdas call into
        // it.
        val recoveryCoordinator =
            PpgRecoveryCoordinator(
                transportController = transportController,
                listener =
                    object : PpgRecoveryCoordinator.Listener {
                        override fun isRecording(): Boolean = providers.isRecording()

                        // The device counts as connected only when both providers return true;
                        // with isConnected true but Bluetooth unavailable, this returns false.
                        override fun isDeviceConnected(): Boolean =
                            providers.isBluetoothAvailable() && providers.isConnected()

                        override fun isDescriptorReady(): Boolean =
                            providers.isBluetoothAvailable() && providers.isDescriptorReady()

                        override fun isReconnecting(): Boolean = providers.isReconnecting()

                        override fun onRecoveryStateChanged(state: PpgRecoveryCoordinator.State) {
                            callbacks.onRecoveryStateChanged(state)
                        }

                        override fun onTransportRestarted(reason: PpgRecoveryCoordinator.RestartReason) {
                            // lifecycleCoordinator is read only when a restart fires, after create
                            // has assigned it; a call before then would throw
                            // UninitializedPropertyAccessException. The windows are reset before
                            // the host callback runs, with the reason's toString as the label.
                            lifecycleCoordinator.resetWindows(reason.toString())
                            callbacks.onTransportRestarted(reason)
                        }

                        override fun onConnectionRecoveryRequired(
                            reason: PpgRecoveryCoordinator.ConnectionRecoveryReason,
                        ) {
                            callbacks.onConnectionRecoveryRequired(reason)
                        }
                    },
                diagnostics = AppPpgRecoveryDiagnostics(commandLogger),
                scheduler = recoveryScheduler,
                restartDelayMs = config.restartDelayMs,
                gracePeriodMs = config.gracePeriodMs,
                restartCooldownMs = config.restartCooldownMs,
                lowSampleRateThresholdHz = config.lowSampleRateThresholdHz,
                lowRateWindowsBeforeRestart = config.lowRateWindowsBeforeRestart,
                maxSafePpgQueueSize = config.maxSafePpgQueueSize,
            )

        // These checks get the raw providers, not the Bluetooth-gated versions used by the
        // recovery listener. The onStreamStalled lambda drops its second argument and forwards
        // only the duration.
        val healthCheckCoordinator =
            PpgHealthCheckCoordinator(
                isRecording = providers.isRecording,
                isConnected = providers.isConnected,
                isDescriptorReady = providers.isDescriptorReady,
                isBluetoothAvailable = providers.isBluetoothAvailable,
                isReconnecting = providers.isReconnecting,
                shouldStreamRestart = { streamMonitor.shouldRestart() },
                silenceDurationMs = { streamMonitor.getSilenceDurationMs() },
                ingressSnapshot = providers.ingressSnapshot,
                calculateSampleRate = { sampleRateMonitor.calculate() },
                expectedSampleRateHz = { sampleRateMonitor.expectedSampleRateHz },
                deliverySnapshot = { deliveryMonitor.snapshot() },
                queueSize = providers.queueSize,
                droppedQueuePackets = providers.droppedQueuePackets,
                onStreamStallDetected = { deliveryMonitor.registerStall(it) },
                onStreamStalled = { durationMs, _ ->
                    recoveryCoordinator.onStreamStalled(durationMs)
                },
                onSampleRateMeasured = { hz, expectedHz, queueSize ->
                    recoveryCoordinator.onSampleRateMeasured(
                        sampleRate = hz,
                        expectedSampleRate = expectedHz,
                        queueSize = queueSize,
                    )
                },
            )

        // This coordinator reads only uiRateMonitor and publishes each result through the host
        // callback.
        val uiRateCoordinator =
            PpgUiRateCoordinator(
                calculateRate = { uiRateMonitor.calculate() },
                publishRate = callbacks.publishUiRate,
            )

        // The scheduler is given isRecording alongside the three tick handlers, so the tick chain
        // reaches the health check and UI rate coordinators only through these lambdas.
        val scheduler =
            PpgMonitoringScheduler(
                isRecording = providers.isRecording,
                onUiRateTick = { uiRateCoordinator.handleTick() },
                onStreamCheckTick = { healthCheckCoordinator.handleStreamCheck() },
                onSampleRateCheckTick = { healthCheckCoordinator.handleSampleRateCheck() },
                uiRateIntervalMs = config.uiRateIntervalMs,
                streamCheckIntervalMs = config.streamCheckIntervalMs,
                sampleRateCheckIntervalMs = config.sampleRateCheckIntervalMs,
            )

        // Built after the scheduler because its lambdas call into it, and before the descriptor
        // restore coordinator, whose startDeliveryMonitoring lambda calls into it.
        lifecycleCoordinator =
            PpgMonitoringLifecycleCoordinator(
                startUiRateLoop = { scheduler.startUiRate() },
                startHealthChecks = { scheduler.startHealthChecks() },
                restartLoops = { scheduler.restartAll() },
                stopLoops = { scheduler.stop() },
                resetStreamMonitor = { streamMonitor.reset() },
                startStreamMonitor = { streamMonitor.start() },
                resetSampleRateMonitor = { sampleRateMonitor.reset() },
                startSampleRateMonitor = { sampleRateMonitor.start() },
                resetUiRateMonitor = { uiRateMonitor.reset() },
                startUiRateMonitor = { uiRateMonitor.start() },
                resetDeliveryMonitor = { deliveryMonitor.reset() },
                startDeliveryMonitor = { deliveryMonitor.start() },
                resetIngressAcceptedTiming = callbacks.resetIngressAcceptedTiming,
            )

        // Its isDeviceConnected is the raw provider, unlike the listener's Bluetooth-gated check.
        // Once restored, it starts delivery monitoring through the lifecycle coordinator and then
        // notifies recovery.
        val descriptorRestoreCoordinator =
            PpgDescriptorRestoreCoordinator(
                isRecording = providers.isRecording,
                isDeviceConnected = providers.isConnected,
                isReconnecting = providers.isReconnecting,
                startDeliveryMonitoring = { lifecycleCoordinator.startDeliveryMonitoring() },
                notifyDescriptorReady = { recoveryCoordinator.onDescriptorReady() },
            )

        // The health check and UI rate coordinators are not returned; only the scheduler's tick
        // lambdas keep them reachable.
        return PpgMonitoringRuntime(
            recoveryCoordinator = recoveryCoordinator,
            scheduler = scheduler,
            lifecycleCoordinator = lifecycleCoordinator,
            descriptorRestoreCoordinator = descriptorRestoreCoordinator,
        )
    }
}
