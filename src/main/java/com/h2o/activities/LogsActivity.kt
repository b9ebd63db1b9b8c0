/*
 * Hosts the logs screen: it binds a BLE client through a binding controller and passes BLE
 * callbacks to a view model that drives the Compose UI. In onCreate the activity builds the
 * controller and registers itself as every observer. It then sets the content, collects view model
 * events while started, and, if the device supports BLE, checks permissions before binding. Each
 * onResume repeats that check and bind, and each onPause unbinds and clears isScreenActive, so raw
 * notifications are dropped while paused. Upload clicks are blocked while a PPG session records,
 * and upload results drive a progress dialog, bottom sheet or toast.
 */
package com.h2o.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.h2o.H2OApplication
import com.h2o.Utils
import com.h2o.activities.logs.LogsEvent
import com.h2o.activities.logs.LogsScreen
import com.h2o.activities.logs.LogsViewModel
import com.h2o.activities.logs.ManualUploadResult
import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleRawDiagnosticObserver
import com.h2o.services.ble.BleRuntimeEventListener
import com.h2o.services.ble.BleServiceBindingController
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleStateObserver
import com.h2o.services.ble.LogsBleClient
import com.h2o.services.ble.presentation.BlePresentationObserver
import com.h2o.services.ble.presentation.BlePresentationSnapshot
import kotlinx.coroutines.launch

class LogsActivity : H2OApplication(), BleStateObserver, BlePresentationObserver, BleRuntimeEventListener,
    BleRawDiagnosticObserver {

    /**
     * Assigned in onCreate before anything else uses it; the permission callback and the lifecycle
     * methods all rely on that order.
     */
    private lateinit var bleServiceBindingController: BleServiceBindingController
    private val TAG = "H2O LogsActivity"
    private val viewModel: LogsViewModel by viewModels()
    /**
     * True only between onResume and onPause; onRawNotificationReceived uses it to drop
     * notifications while the screen is not in front.
     */
    private var isScreenActive = false
    /** Asked once per screen, so a denial's resume does not ask again and again. */
    private var bluetoothPermissionsRequested = false
    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * Activity Result API requires. The callback ignores the result map and checks both
     * permissions again. Below API 31 both count as granted.
     */
    private val bluetoothPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        val connectGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
        val scanGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) ==
            PackageManager.PERMISSION_GRANTED

        // Binds only when both permissions are held; on denial the screen just logs, and the
        // request flag keeps resumes from asking again.
        if (connectGranted && scanGranted) {
            AppLogger.i(TAG, "Bluetooth permissions granted; starting BLE service")
            bleServiceBindingController.bind()
        } else {
            AppLogger.w(TAG, "Bluetooth permissions denied: connectGranted=$connectGranted, scanGranted=$scanGranted")
        }
    }

    private fun getBleService(): LogsBleClient? = bleServiceBindingController.logsClient()

    /**
     * Reads the current snapshot of the session state, so it reflects recording as of this call
     * only.
     */
    private fun isRecordingActive(): Boolean = viewModel.ppgSessionState.value.recording

    override fun onBleStateChanged(state: BleServiceState) {
        viewModel.updateBleState(state)
    }

    private fun onBleServiceConnected() {
        AppLogger.i(TAG, "BackgroundBleService connected")
        val bleService = getBleService()
        // A connect callback can still yield no client; the view model is then never told, so its
        // connected state stays unchanged.
        if (bleService == null) {
            AppLogger.e(TAG, "BackgroundBleService unavailable after bind")
            return
        }
        viewModel.onServiceConnected(bleService)
    }

    private fun onBleServiceDisconnected() {
        AppLogger.w(TAG, "BackgroundBleService disconnected")
        viewModel.onServiceDisconnected()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        bleServiceBindingController = BleServiceBindingController(
            activity = this,
            stateObserver = this,
            telemetryObserver = this,
            runtimeEventListener = this,
            rawDiagnosticObserver = this,
            onServiceConnected = { onBleServiceConnected() },
            onServiceDisconnected = { onBleServiceDisconnected() },
        )

        setContent {
            MaterialTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color(0xFFF5F9FF),
                ) {
                    LogsScreen(
                        viewModel = viewModel,
                        // The screen's own back handler calls this, so it leaves the screen rather
                        // than dispatching back to that handler again.
                        onBackPressed = { finish() },
                        onUploadClick = {
                            if (isRecordingActive()) {
                                Toast.makeText(this, "Stop the PPG session before uploading", Toast.LENGTH_SHORT).show()
                            } else {
                                viewModel.uploadData()
                            }
                        },
                        onActionButtonClicked = { handleActionButtonClick() },
                    )
                }
            }
        }

        // repeatOnLifecycle cancels this collection on stop and restarts it on start, so toasts
        // and dialogs are only shown while the screen is started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is LogsEvent.Error -> Toast.makeText(this@LogsActivity, event.message, Toast.LENGTH_SHORT).show()
                        is LogsEvent.UploadResult -> handleManualUploadResult(event.result)
                    }
                }
            }
        }

        // The UI and event collection are already set up, so the screen still shows, but no
        // permission request or bind happens.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(applicationContext, "Device not Supported", Toast.LENGTH_LONG).show()
            return
        }
        ensureBluetoothPermissionsAndStartService()
    }

    /**
     * Dispatch is keyed on the exact button text; any enabled text matching no branch does
     * nothing.
     */
    private fun handleActionButtonClick() {
        val uiState = viewModel.uiState.value
        if (!uiState.actionButtonEnabled) return

        when {
            uiState.actionButtonText == "Bluetooth Off" -> {
                Toast.makeText(this, "Turn Bluetooth on", Toast.LENGTH_SHORT).show()
            }
            // Substring match, so a text such as "Connecting..." is shown back to the user as a
            // toast.
            uiState.actionButtonText.contains("Connecting") || uiState.actionButtonText.contains("Restoring") -> {
                Toast.makeText(this, uiState.actionButtonText, Toast.LENGTH_SHORT).show()
            }
            // Stops with the reason "manual_stop" and then uploads directly, without the recording
            // check used by onUploadClick.
            uiState.actionButtonText == "Stop" -> {
                viewModel.stopRecording("manual_stop")
                viewModel.uploadData()
            }
            uiState.actionButtonText == "Connect Device" -> {
                val bleService = getBleService()
                val deviceMac = Utils.getDeviceData(this)?.deviceMac
                // Reconnecting needs both a bound client and a non-blank saved MAC; if either is
                // missing the user goes to the scan screen instead.
                if (bleService != null && !deviceMac.isNullOrBlank()) {
                    bleService.connectToSavedDevice("manual_connect_logs")
                } else {
                    // Unbinds before leaving; the scan screen gets "from" = "logs" so it can tell
                    // where it was opened from.
                    bleServiceBindingController.unbind()
                    startActivity(Intent(this, DeviceScanActivity::class.java).putExtra("from", "logs"))
                }
            }
            uiState.actionButtonText == "Preparing..." -> {
                Toast.makeText(this, "BLE device is still preparing", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isScreenActive = true
        // As in onCreate, a device without BLE support neither asks nor binds.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return
        AppLogger.i(TAG, "Starting BackgroundBleService from LogsActivity")
        // On first launch onCreate and onResume both reach this path. If permissions are missing,
        // onCreate sets the flag and asks, and onResume then neither asks nor binds.
        ensureBluetoothPermissionsAndStartService()
    }

    // From API 31 the BLE connect/scan runtime permissions must be granted before binding the service.
    private fun ensureBluetoothPermissionsAndStartService() {
        // Below API 31 no runtime Bluetooth permission is checked, so the service is bound at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bleServiceBindingController.bind()
            return
        }
        // Keeps only missing permissions; with CONNECT granted and SCAN missing, only SCAN is
        // requested.
        val permissions = listOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
        ).filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (permissions.isEmpty()) {
            bleServiceBindingController.bind()
        } else if (!bluetoothPermissionsRequested) {
            bluetoothPermissionsRequested = true
            AppLogger.i(TAG, "Requesting Bluetooth permissions: ${permissions.joinToString()}")
            bluetoothPermissionLauncher.launch(permissions.toTypedArray())
        }
    }

    override fun onPause() {
        super.onPause()
        isScreenActive = false
        // Unbinding here means BLE callbacks stop while paused; onResume binds again.
        bleServiceBindingController.unbind()
        AppLogger.d(TAG, "LogsActivity paused; UI BLE listener detached")
    }

    override fun onDestroy() {
        AppLogger.i(TAG, "LogsActivity is being destroyed")
        bleServiceBindingController.unbind()
        // Hides any dialog left open by a Started result so it does not outlive the activity.
        Utils.hideProgressDialog()
        super.onDestroy()
    }

    fun handleManualUploadResult(result: ManualUploadResult) {
        // Posts to the main thread so the dialog and toast calls are safe even if the caller runs
        // on another thread.
        runOnUiThread {
            when (result) {
                ManualUploadResult.Started -> {
                    Utils.showProgressDialog(this)
                }
                is ManualUploadResult.Success -> {
                    Utils.hideProgressDialog()
                    Utils.showMessageBottomSheet(this, "Upload PPG Data", "Uploaded Successfully")
                    // The completed file is cleared only on success; after Rejected or Error it
                    // stays in the view model.
                    viewModel.clearCompletedFile()
                }
                is ManualUploadResult.Rejected -> {
                    Utils.hideProgressDialog()
                    Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
                }
                is ManualUploadResult.Error -> {
                    Utils.hideProgressDialog()
                    Toast.makeText(this, "PPG upload failed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onBlePresentationChanged(snapshot: BlePresentationSnapshot) {
        viewModel.onTelemetryChanged(snapshot)
    }

    override fun onRawNotificationReceived(value: ByteArray) {
        // Notifications that arrive between onPause and unbinding, or while paused, are dropped
        // here.
        if (isScreenActive) viewModel.onRawNotification(value)
    }

    /**
     * Sample rate changes are ignored on this screen.
     */
    override fun onPpgSampleRateChanged(sampleRateHz: Double) {
    }

    /**
     * Each reconnect outcome is logged and then handed to the view model, which decides what the
     * UI shows.
     */
    override fun onDeviceReconnectionTimeout() {
        AppLogger.e(TAG, "BLE reconnection timeout reached")
        viewModel.onReconnectionTimeout()
    }

    override fun onDeviceReconnected() {
        AppLogger.i(TAG, "BLE device reconnected")
        viewModel.onReconnected()
    }
}
