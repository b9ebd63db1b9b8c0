/*
 * Shows nearby BLE devices and, when the user picks one, asks the background BLE service to set
 * that device up, leaving the screen once setup reports READY. onCreate builds the binding
 * controller with this activity as its state, scan and raw-diagnostic observer. Binding happens on
 * each resume and from onBleSatisfy; once the service connects, the list is built and a scan
 * starts, with a runtime permission request first if needed. A setup observation gate, opened on
 * selection and closed on READY, FAILED or a failed start, decides which setup states
 * onBleStateChanged acts on, and onPause stops the scan and unbinds.
 */
package com.h2o.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h2o.H2OApplication
import com.h2o.R
import com.h2o.Utils
import com.h2o.adapters.DeviceScanAdapter
import com.h2o.data.DeviceScanData
import com.h2o.logging.AppLogger
import com.h2o.services.ble.BleDiagnosticFormatter
import com.h2o.services.ble.BleRawDiagnosticObserver
import com.h2o.services.ble.BleScanObserver
import com.h2o.services.ble.BleServiceBindingController
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.BleSetupObservationGate
import com.h2o.services.ble.BleStateObserver
import android.content.Intent

class DeviceScanActivity : H2OApplication(), BleStateObserver, BleScanObserver, BleRawDiagnosticObserver {
    private val TAG = "H2O DeviceScanActivity"

    lateinit var recyclerView: RecyclerView
    
    var deviceScanData: DeviceScanData? = null
    private lateinit var bleServiceBindingController: BleServiceBindingController
    /**
     * Opened when the user selects a device; onBleStateChanged ignores every state that this gate
     * does not accept.
     */
    private val setupObservationGate = BleSetupObservationGate()
    /**
     * Counts every raw notification since the activity was created so that only one in 100 is
     * parsed and logged.
     */
    private var rawResponseCount = 0L
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. On Android 12 and later, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT
     * must come back granted; below that, only fine location is checked. A missing entry counts as
     * denied, and denial only logs a warning.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions[Manifest.permission.BLUETOOTH_SCAN] == true &&
                    permissions[Manifest.permission.BLUETOOTH_CONNECT] == true
            } else {
                permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
            }
            if (granted) startDeviceScan() else AppLogger.w(TAG, "Bluetooth permissions were not granted")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setEdgeToEdge(this)
        setContentView(R.layout.activity_device_scan)
        // This activity is passed in three positional arguments and as the raw diagnostic
        // observer, so service callbacks arrive on its own overrides.
        bleServiceBindingController = BleServiceBindingController(
            this,
            this,
            this,
            rawDiagnosticObserver = this,
            onServiceConnected = ::onBleServiceConnected,
            onServiceDisconnected = { AppLogger.w(TAG, "BackgroundBleService disconnected") },
        )
        checkBleRequirement()
    }

    override fun onPause() {
        super.onPause()
        // The stop request goes through the bound client, so it is sent before unbind() and not
        // after.
        bleServiceBindingController.connectionClient()?.stopDeviceScan()
        bleServiceBindingController.unbind()
    }

    private fun startDeviceScan() {
        // A null client, meaning no bound service, and a false return are both treated as not
        // started; only a warning is logged and nothing retries.
        if (bleServiceBindingController.connectionClient()?.startDeviceScan(null) != true) {
            AppLogger.w(TAG, "BLE scan was not started")
        }
    }

    private fun hasBluetoothScanPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestBluetoothPermissions() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        bluetoothPermissionLauncher.launch(permissions)
    }

    private fun setUpView() {
        // Returning here leaves recyclerView uninitialized, which submitScannedDevicesSnapshot
        // checks before touching it.
        if (bleServiceBindingController.connectionClient() == null) {
            AppLogger.w(TAG, "Device list setup skipped: BLE service unavailable")
            return
        }

        recyclerView = findViewById(R.id.rvDeviceScan)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val deviceScanAdapter = DeviceScanAdapter(this, { deviceScanData ->
            AppLogger.i(TAG, "User selected BLE device: name=${deviceScanData.deviceName}")
            this.deviceScanData = deviceScanData
            Utils.showProgressDialog(this)
            // The gate is opened before startBleSetup so that states emitted while setup starts
            // are accepted. If the start fails, the gate is closed again and the dialog is hidden.
            setupObservationGate.begin()
            val started = bleServiceBindingController.connectionClient()?.startBleSetup(deviceScanData) == true
            if (!started) {
                setupObservationGate.cancel()
                Utils.hideProgressDialog()
                Toast.makeText(this@DeviceScanActivity, "Unable to start device setup", Toast.LENGTH_SHORT).show()
            }
        })
        recyclerView.adapter = deviceScanAdapter
        // Fills the list at once with devices the service already holds, instead of waiting for
        // the next scan result.
        submitScannedDevicesSnapshot()

    }

    override fun onBleSatisfy() {
        super.onBleSatisfy()
        // The battery optimization exemption comes first; in that case this call returns without
        // binding.
        if (!isIgnoringBatteryOptimizations()) {
            requestBatteryOptimization()
            return
        }
        if (checkAllPermission()) {
            AppLogger.d(TAG, "Binding to BackgroundBleService")
            bleServiceBindingController.bind()
        }
    }

    override fun onResume() {
        super.onResume()
        bleServiceBindingController.bind()
    }

    private fun onBleServiceConnected() {
        // The list is built before the permission check so that it exists even while permissions
        // are pending. After a grant, the launcher callback starts the scan.
        setUpView()
        if (!hasBluetoothScanPermission()) {
            requestBluetoothPermissions()
            return
        }
        startDeviceScan()
    }

    override fun onDeviceScanResult(device: DeviceScanData) {
        // The single device passed in is not used; the adapter always receives the service's whole
        // current list.
        submitScannedDevicesSnapshot()
    }

    private fun submitScannedDevicesSnapshot() {
        // Scan results can arrive before setUpView has run, or after it skipped building the list,
        // and then nothing is submitted. Without a client, orEmpty submits an empty list.
        if (!::recyclerView.isInitialized) return
        val devices = bleServiceBindingController.connectionClient()?.getScannedDevices().orEmpty()
        (recyclerView.adapter as? DeviceScanAdapter)?.submitDevices(devices)
    }

    override fun onBleStateChanged(state: BleServiceState) {
        // States arriving when no user-started setup is being observed, or any other state the
        // gate rejects, are dropped here.
        if (!setupObservationGate.accept(state.setupState)) return
        when (state.setupState) {
            BleSetupCoordinator.State.READY -> {
                // Closing the gate first stops any later state from hiding the dialog or finishing
                // a second time.
                setupObservationGate.cancel()
                AppLogger.i(TAG, "BLE device setup completed")
                Utils.hideProgressDialog()
                finishAfterSetup()
            }

            BleSetupCoordinator.State.FAILED -> {
                setupObservationGate.cancel()
                // Falls back to a fixed message when the service reports no error text.
                val message = state.lastError ?: "Device setup failed"
                AppLogger.e(TAG, "BLE device setup failed: $message")
                Utils.hideProgressDialog()
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }

            else -> AppLogger.d(TAG, "BLE setup state=${state.setupState}")
        }
    }

    private fun finishAfterSetup() {
        // The "settings", "logs" and "onboarding" callers are simply returned to. A missing or any
        // other "from" extra opens LogsActivity, and finish() removes this screen from the back
        // stack.
        when (intent.getStringExtra("from")) {
            "settings" -> {
                AppLogger.d(TAG, "Returning to Settings")
                finish()
            }
            "logs" -> {
                AppLogger.d(TAG, "Returning to LogsActivity")
                finish()
            }
            "onboarding" -> {
                AppLogger.d(TAG, "Returning to Onboarding")
                finish()
            }
            else -> {
                val target = Intent(this, LogsActivity::class.java)
                AppLogger.d(TAG, "Opening LogsActivity")
                startActivity(target)
                finish()
            }
        }
    }

    override fun onRawNotificationReceived(value: ByteArray) {
        // For example, a count of 250 gives 250 % 100 = 50 and returns, while a count of 300 gives
        // 0, so that notification is parsed and logged with count 300.
        rawResponseCount += 1
        // Only every 100th notification is parsed and logged
        if (rawResponseCount % 100L != 0L) {
            return
        }
        try {
            val samples = BleDiagnosticFormatter.parseTransparentDataToIntArray(value)
            val lastSample = BleDiagnosticFormatter.formatPpgSamples(samples)
            AppLogger.d(TAG, "BLE raw responses received=$rawResponseCount, last=$lastSample")
        } catch (error: Exception) {
            // A payload that fails to parse only logs a warning, and later notifications keep
            // being counted.
            AppLogger.w(TAG, "Unable to parse diagnostic BLE response", error)
        }
    }
}
