/*
 * Starts and binds the background BLE service for an activity, then exposes the service's clients
 * while the binding lasts. bind checks the Bluetooth permission on Android 12 and later, starts
 * the service in the foreground and binds to it. The ServiceConnection callbacks resolve the
 * binder into clients and store them in a binding state that also receives the observers. Three
 * flags track whether a bind is pending, connected or registered. Every lost, rejected or
 * disconnected path clears the clients and fires the disconnect callback, while unbind clears them
 * without firing it.
 */
package com.h2o.services.ble

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.h2o.logging.AppLogger
import com.h2o.services.BackgroundBleService
import com.h2o.services.ble.presentation.BlePresentationObserver

class BleServiceBindingController(
    private val activity: AppCompatActivity,
    private val stateObserver: BleStateObserver? = null,
    private val scanObserver: BleScanObserver? = null,
    private val telemetryObserver: BlePresentationObserver? = null,
    private val runtimeEventListener: BleRuntimeEventListener? = null,
    private val rawDiagnosticObserver: BleRawDiagnosticObserver? = null,
    private val onServiceConnected: (() -> Unit)? = null,
    private val onServiceDisconnected: (() -> Unit)? = null
) {
    private val TAG = "H2O BleServiceBindingController"
    /**
     * This is true only between a resolved onServiceConnected and the next loss or unbind, and
     * isBound() reports it.
     */
    private var isServiceBound = false
    /**
     * This is true from bind until the system answers or bindService fails; together with
     * isServiceBound, it turns repeat bind calls into no-ops.
     */
    private var isServiceBinding = false
    // Set from bindService until unbindService: a pending, rejected or lost binding is still
    // registered and must be unbound.
    private var isBindRequested = false
    private val clientBindingState = BleServiceClientBindingState(
        observer = stateObserver,
        scanObserver = scanObserver,
        telemetryObserver = telemetryObserver,
        runtimeEventListener = runtimeEventListener,
        rawDiagnosticObserver = rawDiagnosticObserver
    )

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            isServiceBinding = false
            // Both clients come from the same binder. A null raw-diagnostic client does not reject
            // the binding, but a null main client does.
            val resolvedClient = BleServiceClientResolver.resolve(binder)
            val resolvedRawClient = BleServiceClientResolver.resolveRawDiagnostics(binder)
            // A binder of an unexpected type is handled like a disconnect; isBindRequested stays
            // set, so unbind still releases the registration.
            if (resolvedClient == null) {
                isServiceBound = false
                clientBindingState.clear()
                AppLogger.e(TAG, "Unexpected BLE service binder: ${binder.javaClass.name}")
                onServiceDisconnected?.invoke()
                return
            }

            isServiceBound = true
            clientBindingState.attach(
                client = resolvedClient,
                rawDiagnosticClient = resolvedRawClient
            )
            Log.d(TAG, "BackgroundBleService connected")
            onServiceConnected?.invoke()
        }

        // The system still holds this binding here, so onServiceConnected can be called again
        // later; the clients are cleared until that happens.
        override fun onServiceDisconnected(name: ComponentName) {
            Log.w(TAG, "BackgroundBleService disconnected")
            isServiceBinding = false
            isServiceBound = false
            clientBindingState.clear()
            onServiceDisconnected?.invoke()
        }

        // After this call the connection receives no further callbacks, so only a new bind call
        // can restore the clients.
        override fun onBindingDied(name: ComponentName) {
            handleBindingLost("BLE service binding died")
        }

        override fun onNullBinding(name: ComponentName) {
            handleBindingLost("BLE service returned null binding")
        }
    }

    fun bind() {
        if (isServiceBound || isServiceBinding) {
            AppLogger.d(TAG, "BLE service bind ignored: already bound/binding")
            return
        }
        // On API 31 and later, a missing BLUETOOTH_CONNECT permission returns before any flag is
        // set, so a later bind can retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            AppLogger.w(TAG, "BLE service start skipped: BLUETOOTH_CONNECT permission missing")
            return
        }

        isServiceBinding = true
        isBindRequested = true
        // Starting the service as well as binding to it keeps the service running after unbind;
        // binding with BIND_AUTO_CREATE alone would end the service when its last client unbinds.
        ContextCompat.startForegroundService(
            activity,
            Intent(activity, BackgroundBleService::class.java)
        )
        val bound = activity.bindService(
            Intent(activity, BackgroundBleService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        // isBindRequested stays true here, so unbind still calls unbindService, which Android
        // expects even after a failed bindService.
        if (!bound) {
            isServiceBinding = false
            AppLogger.e(TAG, "Unable to bind BackgroundBleService")
        }
    }

    fun unbind() {
        // Clients are cleared first so callers stop using them. unbindService runs whenever
        // bindService was called, also while the connect is pending or after a rejected binder;
        // a binding the system no longer holds throws IllegalArgumentException, which is logged.
        clientBindingState.clear()
        if (isBindRequested) {
            try {
                activity.unbindService(connection)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "BackgroundBleService already unbound", e)
            }
        }
        isServiceBound = false
        isServiceBinding = false
        isBindRequested = false
    }

    /**
     * Each accessor reads clientBindingState, which unbind and every loss path empty, so a client
     * held across a disconnect belongs to the old binding.
     */
    fun service(): BleServiceClient? = clientBindingState.client()

    fun connectionClient(): BleConnectionClient? = clientBindingState.client()

    fun logsClient(): LogsBleClient? = clientBindingState.client()

    fun mainClient(): BleMainClient? = clientBindingState.client()

    fun homeClient(): BleHomeClient? = clientBindingState.client()

    fun stateClient(): BleServiceStateClient? = clientBindingState.client()

    fun isBound(): Boolean = isServiceBound

    /**
     * Shared by onBindingDied and onNullBinding; it leaves isBindRequested set so that unbind
     * still releases the registration.
     */
    private fun handleBindingLost(message: String) {
        Log.w(TAG, message)
        isServiceBinding = false
        isServiceBound = false
        clientBindingState.clear()
        onServiceDisconnected?.invoke()
    }
}
