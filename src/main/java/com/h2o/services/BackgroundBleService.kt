/*
 * A foreground service that assembles the BLE/PPG runtime in onCreate, in a fixed order. First
 * come the Android infrastructure, with its notification and wake lock. Then come the host ports
 * and the runtime bindings. Last, a bootstrap coordinator creates the runtime, assigns it, builds
 * the routers and starts it. Every gateway event then passes through handleBleGatewayEvent, which
 * updates the runtime, the stream recovery and the stores, and most events end in publishState,
 * which snapshots the connection store into one BleServiceState. The lateinit fields are shared by
 * all of these, so nothing may call into runtime, routing or streamRecovery before bootstrap has
 * assigned them. onDestroy undoes the steps in reverse.
 */
package com.h2o.services

import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import com.h2o.data.DeviceScanData
import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.BleRawDiagnosticClient
import com.h2o.services.ble.BleRawDiagnosticObserver
import com.h2o.services.ble.BleRuntimeEventListener
import com.h2o.services.ble.BleScanObserver
import com.h2o.services.ble.BleScanResultAggregator
import com.h2o.services.ble.BleServiceBinder
import com.h2o.services.ble.BleServiceClient
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.BleStateObserver
import com.h2o.services.ble.DisconnectResult
import com.h2o.services.ble.api.BleEvent
import com.h2o.services.ble.application.toLegacyBoolean
import com.h2o.services.ble.application.valueOrNull
import com.h2o.services.ble.presentation.BlePresentationObserver
import com.h2o.services.persistence.SavedBleDevice
import com.h2o.services.ppg.PpgConnectionRecoveryController
import com.h2o.services.ppg.PpgDeliveryMonitor
import com.h2o.services.ppg.PpgRuntime
import com.h2o.services.ppg.PpgSampleRateMonitor
import com.h2o.services.ppg.PpgSessionDiagnosticsReporter
import com.h2o.services.ppg.PpgStreamMonitor
import com.h2o.services.ppg.PpgStreamRecoveryCoordinator

/**
 * The started and bound foreground service that owns the BLE/PPG runtime for as long as the app
 * monitors the wearable. It only joins the parts: the factories build the runtime, every gateway
 * event comes back here to be handed to the runtime, the state stores and the observers, and the
 * client it binds out is a thin layer over the application facades.
 */
class BackgroundBleService : Service() {
    /**
     * Everything posted or delayed for the runtime and the infrastructure runs on the main thread.
     * onDestroy clears the whole queue with removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Collects the devices seen during a scan. accept decides whether a result is new, changed or
     * ignored, and startDeviceScan clears it so each scan starts empty.
     */
    private val scanResults = BleScanResultAggregator()
    /**
     * Built first in onCreate, because the host, the bindings and publishState all go through its
     * dispatchers and publisher.
     */
    private lateinit var infrastructure: H2oServiceAndroidInfrastructureFactory.Infrastructure
    private lateinit var bootstrap: H2oServiceBootstrapCoordinator<H2oApplicationRuntime>
    /**
     * Set only through the bootstrap's assignRuntime. The host lambdas read it when called, not
     * when built, which is why isApplicationRuntimeInitialized checks ::runtime.isInitialized.
     */
    private lateinit var runtime: H2oApplicationRuntime
    /**
     * routing and streamRecovery are set in initializeRuntimeRouters, after runtime. Any gateway
     * event that arrives before then would throw on these fields.
     */
    private lateinit var routing: H2oServiceRoutingFactory.Routing
    private lateinit var streamRecovery: PpgStreamRecoveryCoordinator

    /**
     * Written by publishPpgUiRate and by the host's reset port, and read by publishState. Volatile
     * so a write from any thread is seen by the next publish; a reset to 0.0 does not publish by
     * itself.
     */
    @Volatile
    private var ppgUiRate = 0.0

    /**
     * AlarmReceiver nudges a running service with this broadcast instead of starting it again:
     * each nudge runs a background sensor sync and, when one starts, renews the "last sync" time
     * on the foreground notification.
     */
    private val uploadReceiver = object : BroadcastReceiver() {
        // Registered only at the end of onCreate, after bootstrap, so runtime is already assigned
        // when a nudge arrives.
        override fun onReceive(context: Context, intent: Intent) {
            if (runtime.vitalsFacade.startBackgroundSync().toLegacyBoolean()) {
                infrastructure.notificationManager.refreshForegroundNotification()
            }
        }
    }

    /**
     * One ServiceClient serves both client roles, so the lazy binder wraps the same instance
     * twice.
     */
    private val client = ServiceClient()
    private val binder by lazy { BleServiceBinder(client, client) }

    override fun onCreate() {
        super.onCreate()
        // postToMain and both foreground actions are bound to this service, so the infrastructure
        // never holds the Service API directly.
        infrastructure = H2oServiceAndroidInfrastructureFactory(
            context = this,
            postToMain = { action -> handler.post(action) },
            startForegroundAction = { notificationId, notification, serviceType ->
                if (serviceType == null) {
                    // With no service type the two-argument overload is used; otherwise the type
                    // is passed through unchanged.
                    startForeground(notificationId, notification)
                } else {
                    startForeground(notificationId, notification, serviceType)
                }
            },
            stopForegroundAction = { stopForeground(STOP_FOREGROUND_REMOVE) },
        ).create()
        // The notification and the wake lock are taken before the runtime is built, so the service
        // is already foreground while the slower setup runs.
        infrastructure.runtimeController.startForeground()
        infrastructure.runtimeController.acquireWakeLock()

        // Every state port reads the current connection snapshot at call time. For example,
        // isBleSetupReady is true only while setupState is READY.
        val host = H2oServiceRuntimeHostFactory().create(
            state = H2oServiceRuntimeHostFactory.StatePorts(
                isApplicationRuntimeInitialized = { ::runtime.isInitialized },
                isPpgRecording = { runtime.ppg.isRecording() },
                isDeviceConnected = { connection().isConnected },
                isReconnecting = { connection().reconnectActive },
                isDescriptorReady = { connection().descriptorReady },
                isBleSetupReady = { connection().setupState == BleSetupCoordinator.State.READY },
                isBluetoothAvailable = { connection().bluetoothAvailable },
            ),
            scheduling = H2oServiceRuntimeHostFactory.SchedulingPorts(
                postDelayed = { runnable, delayMs -> handler.postDelayed(runnable, delayMs) },
                removeCallbacks = RemoveCallbacks(handler),
            ),
            events = H2oServiceRuntimeHostFactory.EventPorts(
                resetPublishedPpgRate = { ppgUiRate = 0.0 },
                publishPpgRate = PublishPpgUiRate(this),
                publishPpgZeroRate = { publishPpgUiRate(0.0) },
                publishRecordingStarted = { publishState("ppg_recording_started") },
                publishRecordingStopped = { publishState("ppg_recording_stopped") },
                publishRecoveryState = { publishState("ppg_recovery_state") },
                publishTransportRestarted = { reason -> AppLogger.i(TAG, "PPG transport restarted: reason=$reason") },
                requestConnectionRecovery = { reason -> routing.connectionRecoveryController.request(reason) },
                handleBleEvent = HandleBleGatewayEvent(this),
                performReconnectAttempt = PerformReconnectAttempt(this),
                handleReconnectTimeout = HandleBleReconnectTimeout(this),
                saveSelectedDevice = SaveSelectedDevice(this),
                handleSetupState = { state, message ->
                    // Progress messages are not errors; only a failure's message is kept.
                    runtime.connectionState.onSetupChanged(state, message.takeIf { state == BleSetupCoordinator.State.FAILED })
                    publishState("setup_$state")
                },
                publishBatteryLevel = { level ->
                    runtime.presentation.onBatteryLevelReceived(level)
                    publishState("battery_level")
                },
            ),
            ppgRuntime = H2oServiceRuntimeHostFactory.PpgRuntimePorts(
                ingressSnapshot = { runtime.ppg.ingressSnapshot() },
                queueSize = { runtime.ppg.packetQueueSize() },
                droppedPackets = { runtime.ppg.droppedPacketCount() },
                resetAcceptedTiming = { runtime.ppg.resetAcceptedTiming() },
            ),
        )
        // The sample-rate monitor and the UI-rate monitor are two separate PpgSampleRateMonitor
        // instances, so their windows never share counts.
        val dependencies = H2oServiceRuntimeBindingsFactory(
            commandLogger = BleCommandLogger(),
            canApplyPpgOptimizations = CanApplyPpgOptimizations(host),
            disconnect = PerformManualDisconnect(this),
        ).create(
            host,
            H2oServiceRuntimeBindingsFactory.RuntimeDependencies(
                streamMonitor = PpgStreamMonitor(),
                deliveryMonitor = PpgDeliveryMonitor(),
                sampleRateMonitor = PpgSampleRateMonitor(),
                uiRateMonitor = PpgSampleRateMonitor(),
                stopScan = { runtime.ble.stopScan() },
                cancelSensorSync = { runtime.vitals.cancelSensorSync() },
                clearReconnectSuppression = { runtime.ble.setSuppressReconnect(false) },
                // This service arms no Bluetooth-off timeout, so a stop has none to cancel.
                cancelBluetoothOffTimeout = {},
                reportDiagnostics = ReportPpgSnapshot(PpgSessionDiagnosticsReporter()),
            ),
        )
        // The steps are handed over as separate lambdas. InitializeRuntimeRouters reads runtime,
        // so it can only work once assignRuntime has run.
        bootstrap = H2oServiceBootstrapCoordinator(
            diagnostic = { step -> AppLogger.i(TAG, "BLE runtime bootstrap: $step") },
            createRuntime = { H2oServiceRuntimeBootstrapper(this).assembleInactiveRuntime(dependencies, RUNTIME_CONFIG) },
            assignRuntime = { runtime = it },
            createRuntimeDependentBindings = InitializeRuntimeRouters(this),
            startRuntime = InitializeApplicationRuntime,
            completeBootstrap = { publishState("bootstrap_completed") },
        )
        bootstrap.bootstrap()
        // Not exported, so only this app and the system can deliver ACTION_UPLOAD here.
        ContextCompat.registerReceiver(this, uploadReceiver, IntentFilter(ACTION_UPLOAD), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * The system recreates the service after killing it. The intent is not read, because all setup
     * happens in onCreate.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Every bind gets the same binder, and so the same ServiceClient.
     */
    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Unregistered first, so no sync nudge reaches a runtime that is being shut down.
        unregisterReceiver(uploadReceiver)
        // The shutdown gets the service-side steps as lambdas: clearing every pending handler
        // callback, finishing an open PPG session, closing the reconnect state and releasing the
        // transport with a disconnect attempt. The vitals device is stopped only while the
        // snapshot says it is connected.
        bootstrap.shutdownAssigned { runtime ->
            runtime.shutdown(
                H2oApplicationRuntime.ShutdownDependencies(
                    clearScheduledCallbacks = { handler.removeCallbacksAndMessages(null) },
                    finalizePpg = FinalizePpgForServiceDestruction(this),
                    shouldStopVitalsDevice = { connection().isConnected },
                    suppressReconnectState = { runtime.connectionState.onReconnectFinished() },
                    releaseConnection = { runtime.ble.releaseTransport("service_destroyed", tryDisconnect = true) },
                )
            )
        }
        // The dispatchers are cleared only after the runtime has shut down, so events published
        // during shutdown still reach attached listeners.
        infrastructure.runtimeEventDispatcher.clearAll()
        infrastructure.rawDiagnosticDispatcher.clearAll()
        infrastructure.runtimeController.destroy()
        super.onDestroy()
    }

    /**
     * Builds the raw-notification router and the PPG connection recovery once the runtime they
     * call into is assigned.
     */
    internal fun initializeRuntimeRouters() {
        // The method references capture runtime.ppg and runtime.vitals as they are now, which is
        // why this runs only after assignRuntime.
        routing = H2oServiceRoutingFactory(
            H2oServiceRoutingFactory.Bindings(
                recordRawCallback = runtime.ppg::recordRawCallback,
                handleBatteryResponse = runtime.vitals::handleBatteryResponse,
                processPpgPacket = runtime.ppg::processRecordedPpgPacket,
                isRecording = runtime.ppg::isRecording,
                isConnected = { connection().isConnected },
                isReconnectActive = { connection().reconnectActive },
                flushCsv = runtime.ppg::forceFlush,
                prepareReconnect = { runtime.ble.setSuppressReconnect(false) },
                disconnect = { reason -> runtime.ble.disconnect(reason, force = true) },
            )
        ).create()
        // Built from routing's recovery controller, so it has to follow the routing factory.
        streamRecovery = PpgStreamRecoveryCoordinator(runtime.ppgMonitoring, routing.connectionRecoveryController)
    }

    /**
     * Most branches fall through to publishState with a reason built from the event's class name,
     * for example "ble_event_Disconnected". ScanResult, RawNotification, BatteryLevelReceived and
     * UnknownCommandResponse return early without publishing.
     */
    internal fun handleBleGatewayEvent(event: BleEvent) {
        when (event) {
            is BleEvent.ScanResult -> {
                // New and changed devices both go to the scan observer; ignored results are only
                // logged.
                when (val result = scanResults.accept(event.device.name, event.device.macAddress, event.device.rssi)) {
                    is BleScanResultAggregator.Result.Added -> infrastructure.scanDispatcher.dispatch(result.device)
                    is BleScanResultAggregator.Result.Updated -> infrastructure.scanDispatcher.dispatch(result.device)
                    is BleScanResultAggregator.Result.Ignored -> AppLogger.d(TAG, "Scan result ignored: ${result.reason}")
                }
                // Returning here keeps a burst of scan results from publishing the service state
                // once per result.
                return
            }
            BleEvent.Connected, BleEvent.AlreadyConnected -> {
                // Read before onConnected, which may change the connection state, so the reconnect
                // flag is taken as it stood when the link came up.
                val reconnected = connection().reconnectActive
                // Every link but an initial setup's is to a device set up before, so its
                // notifications are enabled again; a running setup goes on from CONNECTING.
                runtime.ble.onConnected(setupAfterReconnect = true, mac = connection().pendingReconnectMac)
                // The stream recovery hears about the link only after the runtime has taken it
                // over.
                streamRecovery.onTransportConnected()
                if (reconnected) {
                    infrastructure.runtimeEventDispatcher.dispatchOnMain("device_reconnected") { it.onDeviceReconnected() }
                }
            }
            BleEvent.Disconnected -> {
                runtime.ble.onDisconnected()
                streamRecovery.onTransportDisconnected()
                // A lost link to the saved device is won back unless a manual disconnect
                // suppressed it.
                val savedMac = runtime.deviceRepository.getSavedDevice()?.macAddress
                // performManualDisconnect sets the suppression before it disconnects, so the
                // Disconnected event it causes does not start a reconnect. If no device is saved,
                // no reconnect starts at all.
                if (savedMac != null && !connection().reconnectSuppressed) {
                    runtime.ble.startReconnect(savedMac, "link_lost")
                }
            }
            is BleEvent.ConnectionFailed -> {
                // Taken before onConnectionFailed, which may clear it, and then used to put the
                // reconnect state back.
                val reconnectMac = connection().pendingReconnectMac
                runtime.ble.onConnectionFailed()
                streamRecovery.onTransportDisconnected(PpgConnectionRecoveryController.TerminalSignal.CONNECTION_FAILED)
                // A failed attempt ends only that attempt; the reconnect cycle goes on until its
                // timeout.
                if (reconnectMac != null) runtime.connectionState.onReconnectStarted(reconnectMac)
            }
            is BleEvent.NotificationsConfigured -> {
                runtime.ble.onDescriptorWrite(event.success)
                // Only a successful descriptor write tells the stream recovery that the recorder's
                // notifications are ready.
                if (event.success) streamRecovery.onRecorderNotificationsReady()
            }
            BleEvent.DateTimeSynchronized -> runtime.ble.onDateTimeSynchronized()
            is BleEvent.HeartRateReceived -> runtime.presentation.onHeartRateReceived(event.bpm)
            is BleEvent.TemperatureReceived -> runtime.presentation.onTemperatureReceived(event.value)
            is BleEvent.RawNotification -> {
                // Each raw packet goes through the router, which feeds the PPG recorder and the
                // battery handling. Only packets the router marks are copied to the raw diagnostic
                // observers, and none publish state.
                val result = routing.rawNotificationRouter.route(event.bytes, event.receivedAtMillis)
                if (result.forwardToPresentation) infrastructure.rawDiagnosticDispatcher.dispatch(event.bytes)
                return
            }
            is BleEvent.BatteryLevelReceived, is BleEvent.UnknownCommandResponse -> return
        }
        publishState("ble_event_${event.javaClass.simpleName}")
    }

    internal fun performReconnectAttempt(mac: String) {
        // A connect that does not start is marked finished here, so the attempt is closed rather
        // than left open.
        if (!runtime.ble.connect(mac, "reconnect_attempt")) {
            runtime.ble.markReconnectAttemptFinished()
        }
    }

    /**
     * The reconnect cycle gave up: the link is taken as lost for good, so a recording still open
     * is finished (and uploaded) and the user is told to reconnect.
     */
    internal fun handleBleReconnectTimeout() {
        // The reconnect state is closed first. The recording is then finished without a stop
        // command, because the link is gone.
        runtime.connectionState.onReconnectFinished()
        streamRecovery.onTransportDisconnected(PpgConnectionRecoveryController.TerminalSignal.TIMEOUT)
        if (runtime.ppg.hasActiveSession()) {
            finishPpgRecording("reconnect_timeout", sendStopCommand = false)
        }
        infrastructure.notificationManager.showDisconnectedNotification()
        infrastructure.runtimeEventDispatcher.dispatchOnMain("reconnect_timeout") { it.onDeviceReconnectionTimeout() }
        publishState("reconnect_timeout")
    }

    /**
     * A manual disconnect is not won back: the reconnect is suppressed and cancelled first, and
     * clearSavedDevice also forgets the device. True unless the disconnect itself failed.
     */
    internal fun performManualDisconnect(reason: String, clearSavedDevice: Boolean): Boolean {
        // Suppression comes before the disconnect, so the Disconnected event it causes is not
        // answered with a reconnect. The setup is cancelled as well, so it cannot resume on a
        // later link.
        runtime.ble.setSuppressReconnect(true)
        runtime.ble.cancelReconnect(reason)
        runtime.connectionState.onReconnectFinished()
        runtime.ble.cancelSetup(reason)
        if (clearSavedDevice) {
            runtime.deviceRepository.clearSavedDevice()
        }
        // Any result other than FAILED counts as disconnected.
        val disconnected = runtime.ble.disconnect(reason, force = true) != DisconnectResult.FAILED
        publishState("manual_disconnect")
        return disconnected
    }

    internal fun saveSelectedDevice(device: DeviceScanData) {
        // Only the MAC address and the name are kept from the scan entry.
        runtime.deviceRepository.saveDevice(SavedBleDevice(macAddress = device.deviceMac, name = device.deviceName))
    }

    internal fun publishPpgUiRate(hz: Double) {
        // Stored before the event and the publish, so the published state already carries the new
        // rate.
        ppgUiRate = hz
        infrastructure.runtimeEventDispatcher.dispatchOnMain("ppg_sample_rate") { it.onPpgSampleRateChanged(hz) }
        publishState("ppg_rate")
    }

    internal fun finalizePpgForServiceDestruction() {
        if (runtime.ppg.hasActiveSession()) {
            // The stop command is sent only while the link is still up.
            finishPpgRecording("service_destroyed", sendStopCommand = connection().isConnected)
        }
    }

    /**
     * Every stop that finishes a CSV queues its automatic upload, with the last vitals shown as
     * its metadata.
     */
    private fun finishPpgRecording(reason: String, sendStopCommand: Boolean): Uri? {
        // Without a finished file this returns null and queues nothing. With a URI but no
        // completed file name, the URI is returned and no upload is queued.
        val uri = runtime.useCases.stopPpgRecording(reason, sendStopCommand).valueOrNull()
            ?.let { Uri.parse(it.value) } ?: return null
        val fileName = runtime.ppg.lastCompletedFileName() ?: return uri
        // A vital that was never received becomes an empty string in the metadata.
        val telemetry = runtime.presentation.snapshot()
        runtime.ppg.enqueueUpload(
            csvUri = uri,
            csvFileName = fileName,
            metadata = PpgRuntime.UploadMetadata(
                heartRate = telemetry.heartRate?.displayText.orEmpty(),
                bodyTemperature = telemetry.bodyTemperature?.displayText.orEmpty(),
            ),
            fallbackTimestamp = System.currentTimeMillis(),
        )
        return uri
    }

    /**
     * Every call takes a fresh snapshot, so two calls in one method may see different states.
     */
    private fun connection() = runtime.connectionState.snapshot()

    /**
     * The reason only labels the publish; the state itself is rebuilt from the live stores each
     * time.
     */
    private fun publishState(reason: String) {
        val snapshot = connection()
        infrastructure.statePublisher.publish(
            reason,
            BleServiceState(
                adapterAvailable = snapshot.bluetoothAvailable,
                connected = snapshot.isConnected,
                setupState = snapshot.setupState,
                reconnecting = snapshot.reconnectActive,
                recording = runtime.ppg.isRecording(),
                recoveryState = runtime.ppgMonitoring.recoveryState(),
                effectivePpgRate = ppgUiRate,
                deviceMac = snapshot.connectedDeviceMac ?: runtime.deviceRepository.getSavedDevice()?.macAddress,
                batteryLevel = runtime.vitals.currentBatteryLevel(),
                lastError = snapshot.lastConnectionError,
            ),
        )
    }

    /**
     * The one object bound out for every client role; each call goes to the facade or runtime
     * part that owns it.
     */
    private inner class ServiceClient : BleServiceClient, BleRawDiagnosticClient {
        /**
         * Returns the last published state, not a fresh snapshot, so it can lag until the next
         * publishState.
         */
        override fun getBleServiceState(): BleServiceState = infrastructure.statePublisher.currentState()

        override fun getBleSetupState(): BleSetupCoordinator.State = runtime.ble.setupState()

        /**
         * Observers are registered with their class's simple name as a label.
         */
        override fun addBleStateObserver(observer: BleStateObserver) =
            infrastructure.statePublisher.addObserver(observer, observer.javaClass.simpleName)

        override fun removeBleStateObserver(observer: BleStateObserver) =
            infrastructure.statePublisher.removeObserver(observer, observer.javaClass.simpleName)

        override fun getScannedDevices(): List<DeviceScanData> = scanResults.devices()

        /**
         * A null list means no name filter. Each scan starts from an empty result list.
         */
        override fun startDeviceScan(deviceNames: Array<String>?): Boolean {
            // Cleared before the scan starts, so devices found by an earlier scan never show up in
            // this one.
            scanResults.clear()
            return runtime.connectionFacade.startScan(deviceNames ?: emptyArray()).toLegacyBoolean()
        }

        override fun stopDeviceScan(): Boolean = runtime.connectionFacade.stopScan().toLegacyBoolean()

        override fun connectToSavedDevice(source: String): Boolean {
            // The MAC may be null when no device is saved; the use case decides what to do then.
            // The store hears onConnecting only when the attempt started.
            val mac = runtime.deviceRepository.getSavedDevice()?.macAddress
            return runtime.useCases.connectDevice.invoke(mac, source).toLegacyBoolean()
                .also { started -> if (started) runtime.connectionState.onConnecting(mac) }
        }

        override fun startBleSetup(device: DeviceScanData): Boolean =
            runtime.connectionFacade.startSetup(device).toLegacyBoolean()
                .also { started -> if (started) runtime.connectionState.onConnecting(device.deviceMac) }

        /**
         * Goes through the disconnect use case rather than calling performManualDisconnect
         * directly.
         */
        override fun disconnect(reason: String, clearSavedDevice: Boolean): Boolean =
            runtime.useCases.disconnectDevice.invoke(reason, clearSavedDevice).toLegacyBoolean()

        /**
         * False while the Bluetooth adapter is off; the transport is created only once it is on.
         */
        override fun initialize(): Boolean {
            // A missing BluetoothManager or adapter counts as unavailable, the same as an adapter
            // that is turned off.
            val available = getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true
            // Only a change is reported: the store takes one as a new adapter session and drops
            // the open link's descriptor state, and screens call this on every bind.
            if (available != connection().bluetoothAvailable) runtime.connectionState.onBluetoothAvailabilityChanged(available)
            // Runs on every call while the adapter is on, not only on the first one.
            if (available) runtime.initialize()
            publishState("initialize")
            return available
        }

        override fun requestHomeVitals(): Boolean = runtime.vitalsFacade.requestHomeVitals().toLegacyBoolean()

        override fun stopHomeVitals(): Boolean = runtime.vitalsFacade.stopHomeVitals().toLegacyBoolean()

        override fun requestBattery(): Boolean = runtime.vitalsFacade.requestBattery().toLegacyBoolean()

        /**
         * These getters read the PPG runtime live on each access.
         */
        override val isPpgRecording: Boolean get() = runtime.ppg.isRecording()
        override val ppgStartedAt: Long? get() = runtime.ppg.startedAt()
        override val ppgFinishedAt: Long? get() = runtime.ppg.finishedAt()
        override val lastCompletedPpgUri: Uri? get() = runtime.ppg.lastCompletedUri()
        override val currentPpgUri: Uri? get() = runtime.ppg.currentUri()
        override val lastCompletedPpgFileName: String? get() = runtime.ppg.lastCompletedFileName()
        override val isAutomaticPpgUploadInProgress: Boolean get() = runtime.ppg.isUploadInProgress()

        /**
         * The use case's path string is parsed into a URI; a failed start gives null.
         */
        override fun startPpgRecording(filePrefix: String, columnCount: Int): Uri? =
            runtime.useCases.startPpgRecording(filePrefix, columnCount).valueOrNull()?.let { Uri.parse(it.value) }

        /**
         * Shares the path used on timeout and on destruction, so a stop from a client also queues
         * the automatic upload.
         */
        override fun stopPpgRecording(reason: String, sendStopCommand: Boolean): Uri? =
            finishPpgRecording(reason, sendStopCommand)

        override fun forceFlushPpg(): Boolean = runtime.ppg.forceFlush()

        override fun getTelemetrySnapshot() = runtime.presentation.snapshot()

        override fun addTelemetryObserver(observer: BlePresentationObserver) = runtime.presentation.addObserver(observer)

        override fun removeTelemetryObserver(observer: BlePresentationObserver) = runtime.presentation.removeObserver(observer)

        override fun setBleRuntimeEventListener(listener: BleRuntimeEventListener) =
            infrastructure.runtimeEventDispatcher.attach(listener)

        override fun clearBleRuntimeEventListener(listener: BleRuntimeEventListener): Boolean =
            infrastructure.runtimeEventDispatcher.clear(listener)

        override fun setBleScanObserver(observer: BleScanObserver) = infrastructure.scanDispatcher.attach(observer)

        override fun clearBleScanObserver(observer: BleScanObserver): Boolean = infrastructure.scanDispatcher.clear(observer)

        override fun setRawDiagnosticObserver(observer: BleRawDiagnosticObserver) =
            infrastructure.rawDiagnosticDispatcher.attach(observer)

        override fun clearRawDiagnosticObserver(observer: BleRawDiagnosticObserver): Boolean =
            infrastructure.rawDiagnosticDispatcher.clear(observer)
    }

    companion object {
        private const val TAG = "H2O BackgroundBleService"
        /**
         * The action a nudge must carry to reach uploadReceiver.
         */
        private const val ACTION_UPLOAD = "ACTION_UPLOAD"

        /**
         * The runtime factories' own defaults; the MTU is the one the GATT tuning asks for.
         */
        private val RUNTIME_CONFIG = H2oServiceRuntimeBootstrapper.Config(
            scanTimeoutMs = 5_000L,
            reconnectTimeoutMs = 60_000L,
            restartDelayMs = 1_000L,
            lowSampleRateThresholdHz = 90.0,
            lowRateWindowsBeforeRestart = 2,
            maxSafePpgQueueSize = 10,
            uiRateIntervalMs = 1_000L,
            streamCheckIntervalMs = 5_000L,
            sampleRateCheckIntervalMs = 30_000L,
            highPriorityEnabled = true,
            twoMPhyEnabled = true,
            customMtuEnabled = true,
            targetMtu = 247,
        )
    }
}
