/*
 * Adapts a Movement object to the app's BleGateway contract. VendorMovementController owns the
 * transport lifecycle and builds each Movement with an SDK callback tagged with a generation
 * number. Each callback's adapter is given deliverEvent as its event consumer, and deliverEvent
 * drops events from stale generations, or after release, before handing them to the single
 * registered listener. Device commands go through withCommand: VendorBleCommandArbiter receives
 * the command class, and executeWithMovement resolves the current Movement and turns exceptions
 * into false. Once release() runs, listener updates, scans and event delivery stop until
 * recreateTransport clears the released flag.
 */
package com.h2o.services.ble.vendor

import android.content.Context
import com.gzgamut.demo.helper.NoConnectException
import com.gzgamut.demo.model.Movement
import com.gzgamut.demo.model.SDKCallBack
import com.h2o.logging.AppLogger
import com.h2o.services.ble.api.BleDisconnectResult
import com.h2o.services.ble.api.BleEvent
import com.h2o.services.ble.api.BleEventListener
import com.h2o.services.ble.api.BleGateway
import com.h2o.services.ble.api.SensorStreamMode
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * destroyScanController is passed unchanged to the movement controller. isPpgRecordingProvider is
 * shared by the command arbiter and every callback adapter, so both read the same recording state.
 */
internal class VendorBleGateway(
    context: Context,
    destroyScanController: () -> Unit,
    private val isPpgRecordingProvider: () -> Boolean,
    private val diagnostics: VendorEventDiagnostics,
) : BleGateway {
    private val appContext = context.applicationContext
    /**
     * The controller supplies the generation for each Movement it creates, and that number is
     * baked into the callback, so later events can be compared against currentGeneration().
     */
    private val movementController = VendorMovementController(
        createMovement = { callbackGeneration -> Movement(appContext, createSdkCallback(callbackGeneration)) },
        destroyScanController = destroyScanController,
    )
    /**
     * Holds at most one listener. It is atomic, so the reads in deliverEvent and the writes in
     * setListener and release need no lock.
     */
    private val listener = AtomicReference<BleEventListener?>(null)
    /**
     * Gates listener updates, scans and event delivery. It is set by release() and cleared by
     * recreateTransport, so a released gateway can be revived.
     */
    private val released = AtomicBoolean(false)
    /**
     * Makes initialize() create the transport only once. Later calls do nothing, even after
     * release, so revival has to go through recreateTransport directly.
     */
    private val initialized = AtomicBoolean(false)
    private val commandArbiter = VendorBleCommandArbiter(isPpgRecordingProvider)

    override fun initialize() {
        if (initialized.compareAndSet(false, true)) {
            recreateTransport("initialize")
        }
    }

    override fun recreateTransport(reason: String) {
        // Cleared before the new Movement exists, so its first events are not dropped by the
        // released check in deliverEvent.
        released.set(false)
        movementController.recreate(reason)
    }

    override fun releaseTransport(reason: String, tryDisconnect: Boolean) {
        movementController.release(reason, tryDisconnect)
    }

    override fun setListener(listener: BleEventListener?) {
        // After release the listener stays null, and a late setListener cannot reattach one until
        // recreateTransport runs.
        if (released.get()) {
            AppLogger.w(TAG, "Listener update ignored after release")
            return
        }
        this.listener.set(listener)
    }

    override fun startScan(acceptedNames: Set<String>): Boolean {
        if (released.get()) {
            AppLogger.w(TAG, "BLE scan start ignored after release")
            return false
        }
        val movement = movementController.current()
        if (movement == null) {
            AppLogger.w(TAG, "BLE scan start unavailable: Movement is null")
            return false
        }
        // True only means the scan call was issued without the gateway being released or missing a
        // Movement.
        movement.scan(acceptedNames.toTypedArray())
        return true
    }

    override fun stopScan(): Boolean {
        if (released.get()) {
            AppLogger.w(TAG, "BLE scan stop ignored after release")
            return false
        }
        // Returns true even with no Movement, treating a missing transport as nothing to stop.
        movementController.current()?.stopScan()
        return true
    }

    internal fun deliverEvent(
        event: BleEvent,
        callbackGeneration: Long,
    ) {
        // Allow-list of forwarded event types. Any other BleEvent is logged and dropped before the
        // generation check, so a new event type must be added here to reach the listener.
        when (event) {
            is BleEvent.ScanResult,
            BleEvent.Connected,
            BleEvent.Disconnected,
            is BleEvent.ConnectionFailed,
            BleEvent.AlreadyConnected,
            is BleEvent.NotificationsConfigured,
            BleEvent.DateTimeSynchronized,
            is BleEvent.HeartRateReceived,
            is BleEvent.TemperatureReceived,
            is BleEvent.RawNotification,
            -> Unit
            else -> {
                AppLogger.w(TAG, "Production event is not migrated: ${event::class.java.simpleName}")
                return
            }
        }
        // Stale-callback guard: if an event carries generation 3 but the controller now reports 4,
        // it is discarded. Everything that arrives after release is discarded too.
        if (released.get() || callbackGeneration != movementController.currentGeneration()) return
        val activeListener = listener.get() ?: return
        // A listener exception is logged, not rethrown, so it cannot escape into the SDK callback
        // that delivered the event.
        try {
            activeListener.onBleEvent(event)
        } catch (error: Exception) {
            AppLogger.w(TAG, "Production scan listener failed", error)
        }
    }

    /**
     * Bypasses the command arbiter. True means the connect call returned without throwing.
     */
    override fun connect(macAddress: String): Boolean {
        val movement = movementController.current() ?: run {
            AppLogger.w(TAG, "BLE connect unavailable: Movement is null")
            return false
        }
        return try {
            movement.connect(macAddress)
            true
        } catch (error: Exception) {
            AppLogger.e(TAG, "Unable to start vendor BLE connect", error)
            false
        }
    }

    override fun disconnect(): BleDisconnectResult {
        // No Movement gives TRANSPORT_UNAVAILABLE, NoConnectException gives ALREADY_DISCONNECTED,
        // and any other exception gives FAILED. Only a clean return counts as DISCONNECTED.
        val movement = movementController.current() ?: return BleDisconnectResult.TRANSPORT_UNAVAILABLE
        return try {
            movement.disconnectDevice(true)
            BleDisconnectResult.DISCONNECTED
        } catch (_: NoConnectException) {
            BleDisconnectResult.ALREADY_DISCONNECTED
        } catch (error: Exception) {
            AppLogger.w(TAG, "Unable to execute vendor BLE disconnect", error)
            BleDisconnectResult.FAILED
        }
    }

    /**
     * Like connect, this runs outside the arbiter, so it is not subject to command-class rules.
     */
    override fun enableNotifications(): Boolean {
        val movement = movementController.current() ?: run {
            AppLogger.w(TAG, "Notification setup unavailable: Movement is null")
            return false
        }
        return try {
            movement.openDescriptor()
            true
        } catch (error: Exception) {
            AppLogger.e(TAG, "Unable to enable vendor notifications", error)
            false
        }
    }

    /**
     * The Calendar comes from Calendar.getInstance() and is then set to timestampMillis, so its
     * fields follow the JVM default time zone.
     */
    override fun synchronizeDateTime(
        timestampMillis: Long,
        zoneOffsetMinutes: Int,
    ): Boolean = withCommand(
        operation = "synchronizeDateTime",
        commandClass = VendorBleCommandArbiter.CommandClass.DEVICE_SETUP,
    ) { movement ->
        movement.setDateTime(Calendar.getInstance().also { it.timeInMillis = timestampMillis }, 0, 0)
    }

    override fun setBoundState(): Boolean = withCommand(
        operation = "setBoundState",
        commandClass = VendorBleCommandArbiter.CommandClass.DEVICE_SETUP,
    ) { movement -> movement.setBoundStateNoConfirm() }

    /**
     * Any rate other than 100 returns false before the arbiter or the Movement is touched.
     */
    override fun startPpg(sampleRateHz: Int): Boolean {
        if (sampleRateHz != 100) {
            AppLogger.w(TAG, "Unsupported PPG sample rate: $sampleRateHz")
            return false
        }
        // Start and stop share PPG_TRANSPORT, so the arbiter judges both by the same class.
        return withCommand(
            operation = "startPpg",
            commandClass = VendorBleCommandArbiter.CommandClass.PPG_TRANSPORT,
        ) { movement -> movement.self_writeData(byteArrayOf(0x60.toByte(), 0x00, 100.toByte())) }
    }

    override fun stopPpg(): Boolean = withCommand(
        operation = "stopPpg",
        commandClass = VendorBleCommandArbiter.CommandClass.PPG_TRANSPORT,
    ) { movement -> movement.self_writeData(byteArrayOf(0x60.toByte())) }

    override fun requestBattery(): Boolean = withCommand(
        operation = "requestBattery",
        commandClass = VendorBleCommandArbiter.CommandClass.MEASUREMENT,
    ) { movement -> movement.self_writeData(byteArrayOf(0x30.toByte())) }

    /**
     * Same writeHeart call as stopHeartRate with a different argument. Both are MEASUREMENT
     * commands.
     */
    override fun requestHeartRate(): Boolean = withCommand(
        operation = "requestHeartRate",
        commandClass = VendorBleCommandArbiter.CommandClass.MEASUREMENT,
    ) { movement -> movement.writeHeart(2.toByte()) }

    override fun stopHeartRate(): Boolean = withCommand(
        operation = "stopHeartRate",
        commandClass = VendorBleCommandArbiter.CommandClass.MEASUREMENT,
    ) { movement -> movement.writeHeart(1.toByte()) }

    override fun requestTemperature(): Boolean = withCommand(
        operation = "requestTemperature",
        commandClass = VendorBleCommandArbiter.CommandClass.MEASUREMENT,
    ) { movement -> movement.getTemperatureDataValue() }

    /**
     * The when has no else, so a new SensorStreamMode value will not compile until it gets a
     * branch here.
     */
    override fun startSensorStream(mode: SensorStreamMode): Boolean {
        return when (mode) {
            SensorStreamMode.PPG_ACC_ACTIVITY_25_HZ -> withCommand(
                operation = "startSensorStream",
                commandClass = VendorBleCommandArbiter.CommandClass.SENSOR_STREAM,
            ) { movement -> movement.transparentData(0x04) }
        }
    }

    override fun stopSensorStream(): Boolean = withCommand(
        operation = "stopSensorStream",
        commandClass = VendorBleCommandArbiter.CommandClass.SENSOR_STREAM,
    ) { movement -> movement.transparentData(0x00) }

    /**
     * GATT tuning calls skip both the arbiter and the released check. VendorGattAccess receives
     * the current Movement, which may be null.
     */
    override fun requestHighPriority(): Boolean = VendorGattAccess.requestHighPriority(appContext, movementController.current())

    override fun requestBalancedPriority(): Boolean = VendorGattAccess.requestBalancedPriority(appContext, movementController.current())

    override fun requestTwoMPhy(): Boolean = VendorGattAccess.request2MPhy(appContext, movementController.current())

    override fun requestOneMPhy(): Boolean = VendorGattAccess.request1MPhy(appContext, movementController.current())

    override fun requestMtu(mtu: Int): Boolean = VendorGattAccess.requestMtu(appContext, movementController.current(), mtu)

    /**
     * compareAndSet makes release idempotent: a second call finds released already true and does
     * nothing. The listener is cleared after the transport is released, and deliverEvent also
     * checks released, so late events are dropped either way.
     */
    override fun release() {
        if (released.compareAndSet(false, true)) {
            movementController.release("gateway_release", tryDisconnect = true)
            listener.set(null)
        }
    }

    /**
     * commandArbiter.execute receives the operation name, its class and a block that runs
     * executeWithMovement. The Boolean it returns is passed straight back, so false can come from
     * the arbiter, from a missing Movement or from a thrown error.
     */
    private fun withCommand(
        operation: String,
        commandClass: VendorBleCommandArbiter.CommandClass,
        command: (Movement) -> Unit,
    ): Boolean = commandArbiter.execute(operation, commandClass) {
        executeWithMovement(operation, command)
    }

    /**
     * Looks up the Movement at call time instead of caching it, so a command issued after recreate
     * uses the new instance. NoConnectException is logged as a warning and other exceptions as
     * errors, and both yield false.
     */
    private fun executeWithMovement(
        operation: String,
        command: (Movement) -> Unit,
    ): Boolean {
        val movement = movementController.current() ?: run {
            AppLogger.w(TAG, "$operation unavailable: Movement is null")
            return false
        }
        AppLogger.d(TAG, "Executing vendor BLE command: $operation")
        return try {
            command(movement)
            true
        } catch (error: NoConnectException) {
            AppLogger.w(TAG, "$operation skipped: device disconnected", error)
            false
        } catch (error: Exception) {
            AppLogger.e(TAG, "$operation failed", error)
            false
        }
    }

    /**
     * Each Movement gets its own adapter holding the generation it was created for. The adapter
     * can also read the controller's current generation and forwards production events to
     * deliverEvent.
     */
    private fun createSdkCallback(callbackGeneration: Long): SDKCallBack {
        val adapter = VendorCallbackAdapter(
            callbackGeneration = callbackGeneration,
            currentGenerationProvider = { movementController.currentGeneration() },
            isPpgRecordingProvider = isPpgRecordingProvider,
            diagnostics = diagnostics,
            productionEventConsumer = ::deliverEvent,
        )
        return object : SDKCallBack() {
            override fun onDeviceFound(
                device: FoundDevice,
                rssi: Int,
                scanRecord: ByteArray,
            ) {
                // Every override wraps its adapter call in safely, so an exception raised while
                // handling an SDK callback is logged instead of propagating into the SDK.
                // scanRecord is not passed on.
                safely("onDeviceFound") { adapter.onDeviceFound(device, rssi) }
            }

            override fun onConnectionStateChange(status: Int) {
                safely("onConnectionStateChange") { adapter.onConnectionStateChange(status) }
            }

            override fun onDescriptorWrite(status: Int) {
                safely("onDescriptorWrite") { adapter.onDescriptorWrite(status) }
            }

            override fun onSDKDeviceResponse(response: JSONObject, deviceType: Int) {
                safely("onSDKDeviceResponse") { adapter.onSdkDeviceResponse(response, deviceType) }
            }

            override fun onSelfDeviceResponse(data: ByteArray?) {
                // Captured before the adapter runs, so the timestamp reflects when the data
                // arrived rather than when it was processed.
                val receivedAtMillis = System.currentTimeMillis()
                safely("onSelfDeviceResponse") { adapter.onSelfDeviceResponse(data, receivedAtMillis) }
            }
        }
    }

    /**
     * Inline, so the lambda adds no allocation per callback. It catches Exception only, so Errors
     * still propagate.
     */
    private inline fun safely(
        event: String,
        action: () -> Unit,
    ) {
        try {
            action()
        } catch (error: Exception) {
            AppLogger.w(TAG, "Vendor callback failed: $event", error)
        }
    }

    companion object {
        private const val TAG = "H2O VendorBleGateway"
    }
}
