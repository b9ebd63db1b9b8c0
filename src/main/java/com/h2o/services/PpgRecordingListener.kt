/*
 * Answers the recording manager's callbacks by routing each one to one of three collaborators.
 * Connection and reconnect queries and the pre-start sync cancel go to the runtime dependencies.
 * Start and stop requests and start failure go to the monitoring graph's runtime. Started and
 * stopped notices go to the lifecycle coordinator. The class keeps no state of its own, so every
 * answer reflects the collaborators at call time.
 */
package com.h2o.services

import com.h2o.services.ppg.PpgRecordingLifecycleCoordinator
import com.h2o.services.ppg.PpgRecordingManager

/**
 * Recording callback owned by the composition root for the PPG modules.
 */
internal class PpgRecordingListener(
    private val dependencies: H2oCompositionRoot.PpgRuntimeDependencies,
    private val monitoringGraph: H2oCompositionRoot.PpgMonitoringGraph,
    private val recordingLifecycle: PpgRecordingLifecycleCoordinator
) : PpgRecordingManager.Listener {
    /**
     * Connection state is passed through from the dependencies as-is; unlike the transport
     * listener, no Bluetooth-availability check is added here.
     */
    override fun isDeviceConnected(): Boolean = dependencies.isDeviceConnected()

    override fun isReconnecting(): Boolean = dependencies.isReconnecting()

    override fun requestRecordingStart(): Boolean =
        monitoringGraph.monitoringRuntime.requestRecordingStart()

    override fun requestRecordingStop(): Boolean =
        monitoringGraph.monitoringRuntime.requestRecordingStop()

    override fun onRecordingStartFailed() {
        monitoringGraph.monitoringRuntime.onRecordingStartFailed()
    }

    /**
     * Cancels sensor sync through the dependencies before the manager proceeds with starting a
     * recording.
     */
    override fun onBeforeRecordingStart() {
        dependencies.cancelSensorSync()
    }

    override fun onRecordingStarted() {
        recordingLifecycle.onRecordingStarted()
    }

    override fun onRecordingStopped() {
        recordingLifecycle.onRecordingStopped()
    }
}
