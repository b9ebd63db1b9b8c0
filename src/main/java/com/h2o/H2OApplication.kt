/*
 * Base activity that takes subclasses through the BLE prerequisites: first runtime permissions
 * chosen by SDK level, then Bluetooth support and enabled state, and finally onBleSatisfy once all
 * of these pass. Each failed step starts a system request, either a permission dialog or the
 * enable-Bluetooth intent. The result callbacks call checkBleRequirement again, so the chain
 * restarts from the top after every grant until it passes or the user refuses. The companion also
 * holds a process-wide Context that App sets at startup. The battery-optimisation helpers open the
 * exemption screen and read its status outside this chain.
 */
package com.h2o

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.h2o.logging.AppLogger

open class H2OApplication : AppCompatActivity() {

    private val TAG = "H2O H2OApplication"

    companion object {
        /**
         * Null until setContext is first called; App.onCreate passes the application context.
         */
        private var mContext: Context? = null

        /**
         * These codes tell the callbacks in onRequestPermissionsResult and onActivityResult apart,
         * so each one must stay distinct.
         */
        private const val BLE_PERMISSION_REQ_CODE = 111
        private const val LOCATION_ENABLE_REQ_CODE = 112
        private const val BATTERY_OPTIMIZE_REQ_CODE = 113
        private const val REQUEST_ENABLE_BT = 114
        private const val REQUEST_BLUETOOTH_CONNECT = 115

        fun getContext(): Context? = mContext

        fun setContext(context: Context) {
            mContext = context
        }
    }

    private val blePermission = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private val blePermission10 = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * This is a getter, so the array is rebuilt on every access. On Android 13 and later
     * POST_NOTIFICATIONS is requested in the same dialog, so denying notifications counts as a BLE
     * denial in onRequestPermissionsResult.
     */
    private val blePermission12: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS
            )
        } else {
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
            )
        }

    private fun hasPermission(permissions: Array<String>): Boolean {
        // Returns true only when every listed permission is granted.
        return permissions.all {
            ContextCompat.checkSelfPermission(this, it) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Check BLE related permissions
     */
    fun checkAllPermission(): Boolean {
        // On Android 12, for example, only scan and connect are checked; on 13 and later
        // notifications are checked as well.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasPermission(blePermission12)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasPermission(blePermission10)
        } else {
            hasPermission(blePermission)
        }
    }

    /**
     * Check runtime permissions for BLE operation
     */
    protected fun checkBleRequirement() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasPermission(blePermission12)) {
                ActivityCompat.requestPermissions(
                    this,
                    blePermission12,
                    BLE_PERMISSION_REQ_CODE
                )
                // Returns right after requesting; onRequestPermissionsResult calls this method
                // again once everything is granted.
                return
            }
        } else {
            val permissions =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) blePermission10 else blePermission

            if (!hasPermission(permissions)) {
                ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    BLE_PERMISSION_REQ_CODE
                )
                return
            }
        }

        // checkBlueTooth may itself launch an enable request and return false, so this warning
        // also appears while that dialog is pending.
        if (checkBlueTooth()) {
            onBleSatisfy()
        } else {
            android.util.Log.w(TAG, "BLE requirements are not satisfied")
        }
    }

    /**
     * Check if Bluetooth is supported and enabled
     */
    fun checkBlueTooth(): Boolean {
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter

        // A null adapter means the device has no Bluetooth.
        if (adapter == null) {
            Toast.makeText(this, "Bluetooth Not Supported", Toast.LENGTH_SHORT).show()
            return false
        }

        return try {
            if (!adapter.isEnabled) {
                requestEnableBluetooth()
                false
            } else {
                true
            }
        } catch (e: SecurityException) {
            // A SecurityException from the adapter is logged and treated as not ready.
            AppLogger.e(TAG, "Unable to check Bluetooth state", e)
            false
        }
    }

    private fun requestEnableBluetooth() {
        // From Android 12 the enable intent needs BLUETOOTH_CONNECT, so the permission is
        // requested first and the dialog is launched from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                REQUEST_BLUETOOTH_CONNECT
            )
        } else {
            launchBluetoothEnableDialog()
        }
    }

    private fun launchBluetoothEnableDialog() {
        try {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The outcome arrives in onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } catch (e: SecurityException) {
            AppLogger.e(TAG, "Unable to request Bluetooth enable: permission denied", e)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to launch Bluetooth enable dialog", e)
        }
    }

    /**
     * Request ignore battery optimization (Doze mode)
     */
    fun requestBatteryOptimization() {
        try {
            val intent =
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                    // The package URI names this app, so the system asks about exempting only this
                    // app; a failure to start the screen is logged rather than thrown.
                    data = Uri.parse("package:$packageName")
                }
            startActivity(intent)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to open battery optimization settings", e)
        }
    }

    /**
     * Check battery optimization status
     */
    fun isIgnoringBatteryOptimizations(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            BLE_PERMISSION_REQ_CODE -> {
                // An empty result array, as on an interrupted request, counts as a denial; full
                // success re-runs the chain so the Bluetooth check follows.
                if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    AppLogger.w(TAG, "One or more BLE permissions were denied")
                } else {
                    checkBleRequirement()
                }
            }

            REQUEST_BLUETOOTH_CONNECT -> {
                // Only one permission was requested, so index 0 holds its result.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    launchBluetoothEnableDialog()
                } else {
                    AppLogger.w(TAG, "BLUETOOTH_CONNECT permission denied")
                }
            }
        }
    }

    @Deprecated("Deprecated Android activity result callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == LOCATION_ENABLE_REQ_CODE && resultCode == RESULT_OK -> {
                // The re-check is posted to the main thread and runs 500 ms later rather than
                // immediately.
                Handler(Looper.getMainLooper()).postDelayed({
                    checkBleRequirement()
                }, 500)
            }

            requestCode == BATTERY_OPTIMIZE_REQ_CODE && resultCode == RESULT_OK -> {
                checkBleRequirement()
            }

            // A refusal finishes this activity, so a subclass screen closes when the user declines
            // to turn Bluetooth on.
            requestCode == REQUEST_ENABLE_BT -> {
                if (resultCode == RESULT_OK) {
                    checkBleRequirement()
                } else {
                    AppLogger.w(TAG, "User refused to enable Bluetooth")
                    finish()
                }
            }
        }
    }

    /**
     * Subclasses override this to start BLE work; the base version only logs.
     */
    open fun onBleSatisfy() {
        android.util.Log.i(TAG, "BLE requirements satisfied")
    }
}
