/*
 * Builds the service's object graph: it keeps the connection and presentation stores, the
 * repositories and the BLE gateway root in fields, then wires the BLE, vitals, PPG packet,
 * monitoring, optimization and recording runtimes into one H2oApplicationRuntime.
 * createApplicationRuntime calls the builders in a fixed order. The core graph comes first because
 * its BLE gateway feeds monitoring and optimization. The packet and monitoring graphs come before
 * the PPG runtime graph, which needs both. The facades come last because they call into the
 * finished runtimes. One ConnectionStateStore is handed to the BLE runtime, all three facades and
 * the result, so all of them read the same connection state.
 */
package com.h2o.services

import android.content.Context

import androidx.work.WorkManager

import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.BleConnectionRuntimeFactory
import com.h2o.services.ble.BleGatewayCompositionRoot
import com.h2o.services.ble.BleRuntime
import com.h2o.services.ble.BleRuntimeFactory
import com.h2o.services.ble.VitalsRuntime
import com.h2o.services.ble.VitalsRuntimeFactory
import com.h2o.services.ble.api.BleEventListener
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.ble.application.ApplicationUseCases
import com.h2o.services.ble.application.ConnectDeviceUseCase
import com.h2o.services.ble.application.ConnectionApplicationFacade
import com.h2o.services.ble.application.DisconnectDeviceUseCase
import com.h2o.services.ble.application.PpgApplicationFacade
import com.h2o.services.ble.application.StartPpgRecordingUseCase
import com.h2o.services.ble.application.StopPpgRecordingUseCase
import com.h2o.services.ble.application.VitalsApplicationFacade
import com.h2o.services.ble.presentation.BlePresentationStore
import com.h2o.services.ble.state.ConnectionStateStore
import com.h2o.services.persistence.DeviceRepository
import com.h2o.services.persistence.PersistenceRepositories
import com.h2o.services.persistence.PpgCsvStorage
import com.h2o.services.persistence.PpgSessionRepository
import com.h2o.services.persistence.SettingsRepository
import com.h2o.services.persistence.UploadStateRepositoryImpl
import com.h2o.services.ppg.PpgBleOptimizationCoordinator
import com.h2o.services.ppg.PpgDeliveryMonitor
import com.h2o.services.ppg.PpgMonitoringRuntime
import com.h2o.services.ppg.PpgMonitoringRuntimeFactory
import com.h2o.services.ppg.PpgPacketIngress
import com.h2o.services.ppg.PpgPacketProcessor
import com.h2o.services.ppg.PpgPacketRuntime
import com.h2o.services.ppg.PpgPacketRuntimeFactory
import com.h2o.services.ppg.PpgRecordingLifecycleCoordinator
import com.h2o.services.ppg.PpgRecoveryCoordinator
import com.h2o.services.ppg.PpgRuntime
import com.h2o.services.ppg.PpgRuntimeFactory
import com.h2o.services.ppg.PpgSampleRateMonitor
import com.h2o.services.ppg.PpgSessionDiagnosticsReporter
import com.h2o.services.ppg.PpgStreamMonitor
import com.h2o.services.ppg.PpgTransportController
import com.h2o.services.upload.PpgUploadScheduler

/**
 * Takes any Context but keeps only its application context. The fields built here are therefore
 * not tied to the lifetime of the component that was passed in. The builder methods run again on
 * each call, while the stores and repositories below stay shared across calls.
 */
internal class H2oCompositionRoot(context: Context) {
    /**
     * Every repository, storage object, the WorkManager lookup, the gateway root and each
     * CsvGenerator below are built from this context.
     */
    private val applicationContext: Context = context.applicationContext
    /**
     * This single instance goes to BleRuntimeFactory, to all three facades and to the assembled
     * runtime. Creating a second store anywhere would split the connection state they observe.
     */
    private val connectionStateStore: ConnectionStateStore = ConnectionStateStore()
    /**
     * Nothing in this class writes to it. It is only handed on to the assembled runtime.
     */
    private val presentationStore: BlePresentationStore = BlePresentationStore()
    /**
     * The device, settings and session repositories come from the PersistenceRepositories factory
     * methods. They are only passed through to the assembled runtime, apart from
     * ppgSessionRepository, which also goes to PpgRuntimeFactory.
     */
    private val deviceRepository: DeviceRepository = PersistenceRepositories.device(applicationContext)
    private val settingsRepository: SettingsRepository = PersistenceRepositories.settings(applicationContext)
    private val ppgSessionRepository: PpgSessionRepository = PersistenceRepositories.sessions(applicationContext)
    /**
     * Tracks upload state through WorkManager using PpgUploadScheduler's UPLOAD_TAG. The scheduler
     * built in createPpgRuntimeGraph receives this same repository.
     */
    private val uploadStateRepository: UploadStateRepositoryImpl = UploadStateRepositoryImpl(
        WorkManager.getInstance(applicationContext),
        PpgUploadScheduler.UPLOAD_TAG
    )
    /**
     * Passed to PpgRuntimeFactory as its CSV storage.
     */
    private val ppgCsvStorage: PpgCsvStorage = PersistenceRepositories.csv(applicationContext)
    /**
     * createGateway is not called here. BleRuntimeFactory invokes it through the gatewayFactory
     * lambda in createCoreRuntimeGraph.
     */
    private val bleGatewayRoot: BleGatewayCompositionRoot = BleGatewayCompositionRoot(applicationContext)

    /**
     * postDelayed and removeCallbacks let the caller supply the timer mechanism the BLE runtime
     * schedules on. isPpgRecording is not handed to BleRuntimeFactory; it goes into gateway
     * creation.
     */
    data class BleRuntimeDependencies(
        val postDelayed: (Runnable, Long) -> Unit,
        val removeCallbacks: (Runnable) -> Unit,
        val eventListener: BleEventListener,
        val commandLogger: BleCommandLogger,
        val connectionProviders: BleConnectionRuntimeFactory.Providers,
        val connectionCallbacks: BleConnectionRuntimeFactory.Callbacks,
        val isPpgRecording: () -> Boolean
    )

    /**
     * Each query is copied field by field into VitalsRuntimeFactory.Providers.
     * onBatteryLevelUpdated receives the level as an Int.
     */
    data class VitalsRuntimeDependencies(
        val isBluetoothAvailable: () -> Boolean,
        val isDeviceConnected: () -> Boolean,
        val isBleSetupReady: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val isPpgRecording: () -> Boolean,
        val onBatteryLevelUpdated: (Int) -> Unit
    )

    /**
     * Bundles the inputs that createCoreRuntimeGraph needs, apart from the BLE config.
     */
    data class CoreRuntimeDependencies(
        val ble: BleRuntimeDependencies,
        val vitals: VitalsRuntimeDependencies
    )

    /**
     * Returned together so later builders can reach the BLE gateway through bleRuntime.gateway.
     */
    data class CoreRuntimeGraph(
        val bleRuntime: BleRuntime,
        val vitalsRuntime: VitalsRuntime
    )

    /**
     * sampleRateMonitor and uiRateMonitor share a type, so the compiler would not catch swapped
     * arguments. Both are passed unchanged to PpgPacketRuntimeFactory.
     */
    data class PpgPacketRuntimeDependencies(
        val isRecording: () -> Boolean,
        val streamMonitor: PpgStreamMonitor,
        val deliveryMonitor: PpgDeliveryMonitor,
        val sampleRateMonitor: PpgSampleRateMonitor,
        val uiRateMonitor: PpgSampleRateMonitor
    )

    /**
     * Carries the stream and sample-rate monitors forward, so createPpgRuntimeGraph gives
     * PpgRuntimeFactory the same instances the packet runtime was built with.
     */
    data class PpgPacketGraph(
        val csvGenerator: CsvGenerator,
        val packetRuntime: PpgPacketRuntime,
        val streamMonitor: PpgStreamMonitor,
        val sampleRateMonitor: PpgSampleRateMonitor
    )

    /**
     * createPpgMonitoringGraph splits these fields into PpgMonitoringRuntimeFactory.Providers
     * (state queries) and Callbacks (notifications). The four monitors are passed separately. The
     * monitors here and in PpgPacketRuntimeDependencies come from different fields, so the caller
     * decides whether they are the same objects.
     */
    data class PpgMonitoringDependencies(
        val isRecording: () -> Boolean,
        val isConnected: () -> Boolean,
        val isDescriptorReady: () -> Boolean,
        val isBluetoothAvailable: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val ingressSnapshot: () -> PpgPacketIngress.Snapshot,
        val queueSize: () -> Int,
        val droppedQueuePackets: () -> Long,
        val resetIngressAcceptedTiming: () -> Unit,
        val publishUiRate: (Double) -> Unit,
        val onRecoveryStateChanged: (PpgRecoveryCoordinator.State) -> Unit,
        val onTransportRestarted: (PpgRecoveryCoordinator.RestartReason) -> Unit,
        val onConnectionRecoveryRequired: (PpgRecoveryCoordinator.ConnectionRecoveryReason) -> Unit,
        val streamMonitor: PpgStreamMonitor,
        val sampleRateMonitor: PpgSampleRateMonitor,
        val uiRateMonitor: PpgSampleRateMonitor,
        val deliveryMonitor: PpgDeliveryMonitor
    )

    /**
     * Copied one to one into PpgMonitoringRuntimeFactory.Config. The suffixes give the units:
     * milliseconds for delays and intervals, hertz for the rate threshold.
     */
    data class PpgMonitoringConfig(
        val restartDelayMs: Long,
        val lowSampleRateThresholdHz: Double,
        val lowRateWindowsBeforeRestart: Int,
        val maxSafePpgQueueSize: Int,
        val uiRateIntervalMs: Long,
        val streamCheckIntervalMs: Long,
        val sampleRateCheckIntervalMs: Long
    )

    /**
     * The transport controller is kept next to the runtime because createPpgRuntimeGraph hands the
     * same controller to PpgRuntimeFactory.
     */
    data class PpgMonitoringGraph(
        val transportController: PpgTransportController,
        val monitoringRuntime: PpgMonitoringRuntime
    )

    /**
     * These callbacks are split between the lifecycle coordinator, PpgRecordingListener and
     * PpgRuntimeFactory.StopCallbacks in createPpgRuntimeGraph.
     */
    data class PpgRuntimeDependencies(
        val isDeviceConnected: () -> Boolean,
        val isReconnecting: () -> Boolean,
        val cancelSensorSync: () -> Unit,
        val clearReconnectSuppression: () -> Unit,
        val resetPublishedRate: () -> Unit,
        val publishZeroRate: () -> Unit,
        val publishRecordingStarted: () -> Unit,
        val publishRecordingStopped: () -> Unit,
        val cancelBluetoothOffTimeout: () -> Unit,
        val reportDiagnostics: (PpgSessionDiagnosticsReporter.Snapshot) -> Unit
    )

    /**
     * Wraps the single PpgRuntime so it can later be passed to the start and stop functions as a
     * graph.
     */
    data class PpgRuntimeGraph(
        val runtime: PpgRuntime
    )

    /**
     * The three flags go straight to the coordinator. targetMtu is read by the requestCustomMtu
     * lambda only when that lambda runs.
     */
    data class PpgBleOptimizationConfig(
        val highPriorityEnabled: Boolean,
        val twoMPhyEnabled: Boolean,
        val customMtuEnabled: Boolean,
        val targetMtu: Int
    )

    /**
     * disconnect is wired to disconnect on the connection facade, not to the BLE runtime's
     * disconnect.
     */
    data class ApplicationRuntimeDependencies(
        val core: CoreRuntimeDependencies,
        val packet: PpgPacketRuntimeDependencies,
        val monitoring: PpgMonitoringDependencies,
        val ppg: PpgRuntimeDependencies,
        val commandLogger: BleCommandLogger,
        val canApplyPpgOptimizations: () -> Boolean,
        val disconnect: (String, Boolean) -> Boolean
    )

    /**
     * Groups the BLE, monitoring and optimization settings that createApplicationRuntime spreads
     * across the builders.
     */
    data class ApplicationRuntimeConfig(
        val ble: BleRuntimeFactory.Config,
        val monitoring: PpgMonitoringConfig,
        val optimization: PpgBleOptimizationConfig
    )

    /**
     * The BLE runtime is created before the vitals runtime, because VitalsRuntimeFactory takes the
     * gateway that the BLE runtime exposes.
     */
    fun createCoreRuntimeGraph(
        dependencies: CoreRuntimeDependencies,
        bleConfig: BleRuntimeFactory.Config
    ): CoreRuntimeGraph {
        // BleRuntimeFactory supplies destroyScanController when it calls gatewayFactory. The
        // shared gateway root then builds the gateway with the caller's PPG-recording check, and
        // the runtime writes to the shared connectionStateStore.
        val bleRuntime = BleRuntimeFactory(
            postDelayed = dependencies.ble.postDelayed,
            removeCallbacks = dependencies.ble.removeCallbacks,
            gatewayFactory = { destroyScanController ->
                bleGatewayRoot.createGateway(
                    destroyScanController,
                    dependencies.ble.isPpgRecording
                )
            },
            eventListener = dependencies.ble.eventListener,
            commandLogger = dependencies.ble.commandLogger,
            connectionState = connectionStateStore,
            connectionProviders = dependencies.ble.connectionProviders,
            connectionCallbacks = dependencies.ble.connectionCallbacks,
            config = bleConfig
        ).create()
        // Vitals requests go through the BLE runtime's own gateway, so both runtimes talk to one
        // connection.
        val vitalsRuntime = VitalsRuntimeFactory(
            gateway = bleRuntime.gateway,
            commandLogger = dependencies.ble.commandLogger,
            providers = VitalsRuntimeFactory.Providers(
                isBluetoothAvailable = dependencies.vitals.isBluetoothAvailable,
                isDeviceConnected = dependencies.vitals.isDeviceConnected,
                isBleSetupReady = dependencies.vitals.isBleSetupReady,
                isReconnecting = dependencies.vitals.isReconnecting,
                isPpgRecording = dependencies.vitals.isPpgRecording
            ),
            onBatteryLevelUpdated = dependencies.vitals.onBatteryLevelUpdated
        ).create()
        return CoreRuntimeGraph(
            bleRuntime = bleRuntime,
            vitalsRuntime = vitalsRuntime
        )
    }

    /**
     * Each call builds a fresh CsvGenerator and processor. Packets handed to the packet runtime
     * end in packetProcessor.process, which writes through that generator.
     */
    fun createPpgPacketGraph(
        dependencies: PpgPacketRuntimeDependencies
    ): PpgPacketGraph {
        val csvGenerator = CsvGenerator(applicationContext)
        val packetProcessor = PpgPacketProcessor(csvGenerator)
        // Recording state and all four monitors pass through unchanged. processPacket is bound to
        // this call's processor instance.
        val packetRuntime = PpgPacketRuntimeFactory(
            processPacket = packetProcessor::process,
            isRecording = dependencies.isRecording,
            streamMonitor = dependencies.streamMonitor,
            deliveryMonitor = dependencies.deliveryMonitor,
            sampleRateMonitor = dependencies.sampleRateMonitor,
            uiRateMonitor = dependencies.uiRateMonitor
        ).create()
        // The CsvGenerator is returned so createPpgRuntimeGraph gives PpgRuntimeFactory the same
        // generator the processor writes to.
        return PpgPacketGraph(
            csvGenerator = csvGenerator,
            packetRuntime = packetRuntime,
            streamMonitor = dependencies.streamMonitor,
            sampleRateMonitor = dependencies.sampleRateMonitor
        )
    }

    /**
     * Builds one transport controller on the given gateway and shares it with the monitoring
     * runtime, which restarts the transport through it.
     */
    fun createPpgMonitoringGraph(
        gateway: BleGateway,
        commandLogger: BleCommandLogger,
        dependencies: PpgMonitoringDependencies,
        config: PpgMonitoringConfig
    ): PpgMonitoringGraph {
        // The transport asks the dependencies for the link state at each command; link events
        // reach the recovery coordinator through the service, not through this listener.
        val transportController = PpgTransportController(
            bleGateway = gateway,
            listener = PpgTransportListener(dependencies),
            commandLogger = commandLogger
        )
        // The monitoring runtime drives the same transportController instance returned in the
        // graph. Restarts it triggers therefore act on the transport that PpgRuntime also holds.
        val monitoringRuntime = PpgMonitoringRuntimeFactory(
            transportController = transportController,
            commandLogger = commandLogger,
            streamMonitor = dependencies.streamMonitor,
            sampleRateMonitor = dependencies.sampleRateMonitor,
            uiRateMonitor = dependencies.uiRateMonitor,
            deliveryMonitor = dependencies.deliveryMonitor,
            providers = PpgMonitoringRuntimeFactory.Providers(
                isRecording = dependencies.isRecording,
                isConnected = dependencies.isConnected,
                isDescriptorReady = dependencies.isDescriptorReady,
                isBluetoothAvailable = dependencies.isBluetoothAvailable,
                isReconnecting = dependencies.isReconnecting,
                ingressSnapshot = dependencies.ingressSnapshot,
                queueSize = dependencies.queueSize,
                droppedQueuePackets = dependencies.droppedQueuePackets
            ),
            callbacks = PpgMonitoringRuntimeFactory.Callbacks(
                resetIngressAcceptedTiming = dependencies.resetIngressAcceptedTiming,
                publishUiRate = dependencies.publishUiRate,
                onRecoveryStateChanged = dependencies.onRecoveryStateChanged,
                onTransportRestarted = dependencies.onTransportRestarted,
                onConnectionRecoveryRequired = dependencies.onConnectionRecoveryRequired
            ),
            config = PpgMonitoringRuntimeFactory.Config(
                restartDelayMs = config.restartDelayMs,
                lowSampleRateThresholdHz = config.lowSampleRateThresholdHz,
                lowRateWindowsBeforeRestart = config.lowRateWindowsBeforeRestart,
                maxSafePpgQueueSize = config.maxSafePpgQueueSize,
                uiRateIntervalMs = config.uiRateIntervalMs,
                streamCheckIntervalMs = config.streamCheckIntervalMs,
                sampleRateCheckIntervalMs = config.sampleRateCheckIntervalMs
            )
        ).create()
        // Both objects are returned because createPpgRuntimeGraph needs the runtime's start and
        // stop members as well as the controller.
        return PpgMonitoringGraph(
            transportController = transportController,
            monitoringRuntime = monitoringRuntime
        )
    }

    /**
     * Each request is an action object or lambda over the same gateway. The high-priority, 2M PHY
     * and custom-MTU requests are paired with balanced-priority and 1M PHY counterparts. canApply
     * and the three enabled flags come from the caller.
     */
    fun createPpgBleOptimizationCoordinator(
        gateway: BleGateway,
        canApply: () -> Boolean,
        config: PpgBleOptimizationConfig
    ): PpgBleOptimizationCoordinator = PpgBleOptimizationCoordinator(
        canApply = canApply,
        requestHighPriority = RequestHighPriorityAction(gateway),
        request2MPhy = RequestTwoMPhyAction(gateway),
        requestCustomMtu = { gateway.requestMtu(config.targetMtu) },
        requestBalancedPriority = RequestBalancedPriorityAction(gateway),
        request1MPhy = RequestOneMPhyAction(gateway),
        highPriorityEnabled = config.highPriorityEnabled,
        twoMPhyEnabled = config.twoMPhyEnabled,
        customMtuEnabled = config.customMtuEnabled
    )

    /**
     * Wires the recording lifecycle so that starting or stopping a recording moves through packet
     * ingress, monitoring, recovery, BLE optimization and publication callbacks. It then builds
     * the PpgRuntime that owns the session.
     */
    fun createPpgRuntimeGraph(
        packetGraph: PpgPacketGraph,
        monitoringGraph: PpgMonitoringGraph,
        optimizationCoordinator: PpgBleOptimizationCoordinator,
        dependencies: PpgRuntimeDependencies
    ): PpgRuntimeGraph {
        // Created after the lifecycle coordinator, so the coordinator's lambdas read it only when invoked.
        lateinit var runtime: PpgRuntime
        // The method references on monitoringRuntime are bound now, but the lambdas over runtime
        // only resolve it when called. Invoking one before the assignment below would throw
        // UninitializedPropertyAccessException. Starting applies BLE optimizations through the
        // same coordinator that the stop callbacks later restore.
        val lifecycleCoordinator = PpgRecordingLifecycleCoordinator(
            clearReconnectSuppression = dependencies.clearReconnectSuppression,
            startPacketAccepting = { runtime.startPacketAccepting() },
            resetPacketIngress = { runtime.resetPacketIngress() },
            resetStatistics = { runtime.resetPacketStatistics() },
            startRecordingMonitoring = monitoringGraph.monitoringRuntime::startRecordingMonitoring,
            notifyRecoveryRecordingStarted = monitoringGraph.monitoringRuntime::onRecordingStarted,
            applyConnectedBleOptimizations = ApplyBleForRecordingAction(optimizationCoordinator),
            startRecordingHealthChecks = monitoringGraph.monitoringRuntime::startRecordingHealthChecks,
            publishRecordingStarted = dependencies.publishRecordingStarted,
            stopPacketAccepting = { runtime.stopPacketAccepting() },
            resetPublishedRate = dependencies.resetPublishedRate,
            stopRecordingMonitoring = monitoringGraph.monitoringRuntime::stopRecordingMonitoring,
            notifyRecoveryRecordingStopped = monitoringGraph.monitoringRuntime::onRecordingStopped,
            publishZeroRateToListener = dependencies.publishZeroRate,
            publishRecordingStopped = dependencies.publishRecordingStopped
        )
        // A new PpgUploadScheduler is made per call but shares uploadStateRepository.
        // PpgRecordingListener gets the lifecycle coordinator, which links runtime events back to
        // the start and stop steps above. The restore action pairs with ApplyBleForRecordingAction
        // on the same optimization coordinator.
        runtime = PpgRuntimeFactory(
            csvGenerator = packetGraph.csvGenerator,
            packetRuntime = packetGraph.packetRuntime,
            uploadScheduler = PpgUploadScheduler(applicationContext, uploadStateRepository),
            sessionRepository = ppgSessionRepository,
            csvStorage = ppgCsvStorage,
            streamMonitor = packetGraph.streamMonitor,
            sampleRateMonitor = packetGraph.sampleRateMonitor,
            transportController = monitoringGraph.transportController,
            recordingListener = PpgRecordingListener(dependencies, monitoringGraph, lifecycleCoordinator),
            stopCallbacks = PpgRuntimeFactory.StopCallbacks(
                cancelBluetoothOffTimeout = dependencies.cancelBluetoothOffTimeout,
                reportDiagnostics = dependencies.reportDiagnostics,
                restoreBleOptimizations = RestoreBleAfterRecordingAction(optimizationCoordinator)
            )
        ).create()
        // runtime is assigned by now, so the lambdas in the lifecycle coordinator refer to this
        // same instance.
        return PpgRuntimeGraph(runtime = runtime)
    }

    /**
     * Runs the builders in dependency order and then wraps the runtimes in facades and use cases.
     * Changing the order would leave a builder without the gateway or graphs it receives as
     * arguments.
     */
    fun createApplicationRuntime(
        dependencies: ApplicationRuntimeDependencies,
        config: ApplicationRuntimeConfig
    ): H2oApplicationRuntime {
        val coreRuntimeGraph = createCoreRuntimeGraph(
            dependencies = dependencies.core,
            bleConfig = config.ble
        )
        val packetGraph = createPpgPacketGraph(
            dependencies = dependencies.packet
        )
        // The monitoring graph and the optimization coordinator below both take
        // coreRuntimeGraph.bleRuntime.gateway, so PPG transport commands and link tuning share one
        // gateway.
        val monitoringGraph = createPpgMonitoringGraph(
            gateway = coreRuntimeGraph.bleRuntime.gateway,
            commandLogger = dependencies.commandLogger,
            dependencies = dependencies.monitoring,
            config = config.monitoring
        )
        val optimizationCoordinator = createPpgBleOptimizationCoordinator(
            gateway = coreRuntimeGraph.bleRuntime.gateway,
            canApply = dependencies.canApplyPpgOptimizations,
            config = config.optimization
        )
        // Needs the packet graph, the monitoring graph and the coordinator, so it runs after all
        // three exist.
        val ppgRuntimeGraph = createPpgRuntimeGraph(
            packetGraph = packetGraph,
            monitoringGraph = monitoringGraph,
            optimizationCoordinator = optimizationCoordinator,
            dependencies = dependencies.ppg
        )
        // stopScan always reports true to the facade, whatever happens inside bleRuntime.stopScan.
        // startScan, connect and startSetup call straight into the BLE runtime.
        val connectionFacade = ConnectionApplicationFacade(
            state = connectionStateStore,
            operations = ConnectionApplicationFacade.Operations(
                startScan = coreRuntimeGraph.bleRuntime::startScan,
                stopScan = {
                    coreRuntimeGraph.bleRuntime.stopScan()
                    true
                },
                connect = { mac, source ->
                    coreRuntimeGraph.bleRuntime.connect(mac, source)
                },
                startSetup = StartInitialSetupFunction(coreRuntimeGraph.bleRuntime),
                disconnect = dependencies.disconnect
            )
        )
        // isRecording and hasActiveSession query the runtime directly. start and stop take the
        // whole graph.
        val ppgFacade = PpgApplicationFacade(
            connectionState = connectionStateStore,
            operations = PpgApplicationFacade.Operations(
                isRecording = IsRecordingPpgFunction(ppgRuntimeGraph.runtime),
                hasActiveSession = HasActivePpgSessionFunction(ppgRuntimeGraph.runtime),
                start = PpgStartFunction(ppgRuntimeGraph),
                stop = PpgStopFunction(ppgRuntimeGraph)
            )
        )
        // Recording checks come from the PPG runtime, while battery, home-vitals and
        // background-sync operations all go to the core vitals runtime.
        val vitalsFacade = VitalsApplicationFacade(
            connectionState = connectionStateStore,
            operations = VitalsApplicationFacade.Operations(
                isPpgRecording = VitalsRecordingCheckFunction(ppgRuntimeGraph.runtime),
                requestBattery = RequestBatteryFunction(coreRuntimeGraph.vitalsRuntime),
                requestHomeVitals = RequestHomeVitalsFunction(coreRuntimeGraph.vitalsRuntime),
                stopHomeVitals = StopHomeVitalsFunction(coreRuntimeGraph.vitalsRuntime),
                canStartBackgroundSync = CanStartBackgroundSyncFunction(coreRuntimeGraph.vitalsRuntime),
                startBackgroundSync = StartBackgroundSyncAction(coreRuntimeGraph.vitalsRuntime)
            )
        )
        // Each use case wraps one facade: connect and disconnect use the connection facade, and
        // PPG start and stop use the PPG facade.
        return assembleApplicationRuntime(
            coreGraph = coreRuntimeGraph,
            monitoringGraph = monitoringGraph,
            ppgGraph = ppgRuntimeGraph,
            connectionFacade = connectionFacade,
            ppgFacade = ppgFacade,
            vitalsFacade = vitalsFacade,
            useCases = ApplicationUseCases(
                connectDevice = ConnectDeviceUseCase(connectionFacade),
                disconnectDevice = DisconnectDeviceUseCase(connectionFacade),
                startPpgRecording = StartPpgRecordingUseCase(ppgFacade),
                stopPpgRecording = StopPpgRecordingUseCase(ppgFacade)
            ),
            presentationStore = presentationStore
        )
    }

    /**
     * The connection store and the repositories are read from this root's fields rather than from
     * parameters. presentationStore, however, is a parameter, so a caller other than
     * createApplicationRuntime can supply a different store.
     */
    fun assembleApplicationRuntime(
        coreGraph: CoreRuntimeGraph,
        monitoringGraph: PpgMonitoringGraph,
        ppgGraph: PpgRuntimeGraph,
        connectionFacade: ConnectionApplicationFacade,
        ppgFacade: PpgApplicationFacade,
        vitalsFacade: VitalsApplicationFacade,
        useCases: ApplicationUseCases,
        presentationStore: BlePresentationStore
    ): H2oApplicationRuntime = H2oApplicationRuntime(
        ble = coreGraph.bleRuntime,
        vitals = coreGraph.vitalsRuntime,
        ppgMonitoring = monitoringGraph.monitoringRuntime,
        ppg = ppgGraph.runtime,
        connectionState = connectionStateStore,
        connectionFacade = connectionFacade,
        ppgFacade = ppgFacade,
        vitalsFacade = vitalsFacade,
        useCases = useCases,
        presentation = presentationStore,
        deviceRepository = deviceRepository,
        settingsRepository = settingsRepository,
        ppgSessionRepository = ppgSessionRepository,
        uploadStateRepository = uploadStateRepository
    )
}
