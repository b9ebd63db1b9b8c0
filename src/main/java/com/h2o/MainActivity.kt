/*
 * Hosts the app's three-tab screen and connects it to the background BLE service. BLE binding
 * always goes through a runtime check of the Bluetooth permissions. State and telemetry from the
 * service are pushed to whichever fragment is currently attached, found by its tag.
 * `bleServiceBindingController` is created in `onCreate`, and every bind, unbind or client call
 * depends on it. The binding is also taken again in `onResume` when a device is saved and released
 * in `onPause`, so it is held mainly while the screen is visible.
 */
package com.h2o

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.firebase.messaging.FirebaseMessaging
import com.h2o.adapters.BottomNavigationAdapter
import com.h2o.data.BottomNavigationData
import com.h2o.fragments.AnalyticsFragment
import com.h2o.fragments.HomeFragment
import com.h2o.fragments.SettingsFragment
import com.h2o.logging.AppLogger
import com.h2o.services.BackgroundBleService
import com.h2o.services.ble.BleMainClient
import com.h2o.services.ble.BleServiceBindingController
import com.h2o.services.ble.BleServiceHost
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.services.ble.BleStateObserver
import com.h2o.services.ble.presentation.BlePresentationObserver
import com.h2o.services.ble.presentation.BlePresentationSnapshot

/**
 * Fragments are always found by the tag strings used in `onCreate` and the bottom navigation, so a
 * renamed tag would silently stop the updates and touch handling below.
 */
class MainActivity : H2OApplication(), BleStateObserver, BleServiceHost, BlePresentationObserver {
    private lateinit var bottomNavigationView: RecyclerView
    private val TAG = "H2O MainActivity"
    /**
     * Holds the previous state so a transition into ready can be detected, and is reset to null on
     * service disconnect so the next ready state counts as new.
     */
    private var latestBleState: BleServiceState? = null
    /**
     * Assigned in `onCreate`, so calling the client accessors or any binding method before then
     * throws.
     */
    private lateinit var bleServiceBindingController: BleServiceBindingController

    override fun bleHomeClient() = bleServiceBindingController.homeClient()

    override fun bleStateClient() = bleServiceBindingController.stateClient()

    /**
     * Returns null while the service is not bound, which is why callers check for null or use safe
     * calls.
     */
    private fun bleMainClient(): BleMainClient? = bleServiceBindingController.mainClient()

    /**
     * Registered as a property initializer so it exists before the activity starts. The callback
     * ignores the result map and rechecks both permissions directly. Below API 31 they do not
     * exist and count as granted.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { _ ->
            val canConnect = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED
            val canScan = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) ==
                PackageManager.PERMISSION_GRANTED
            // Binding starts only when both permissions are granted. A denial only logs here; a
            // later `ensureBleServiceBound` call would ask again.
            if (canConnect && canScan) {
                AppLogger.i(TAG, "Bluetooth permissions granted; starting BLE service")
                bleServiceBindingController.bind()
            } else {
                AppLogger.w(
                    TAG,
                    "Bluetooth permissions denied: connectGranted=$canConnect, scanGranted=$canScan"
                )
            }
        }

    /**
     * Requests only what is missing. For example, with CONNECT granted and SCAN denied it launches
     * for SCAN alone, and the launcher callback then checks both.
     */
    private fun ensureBluetoothPermissionsAndStartService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bleServiceBindingController.bind()
            return
        }

        val missingPermissions = buildList {
            if (
                ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.BLUETOOTH_CONNECT) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                add(Manifest.permission.BLUETOOTH_CONNECT)
            }
            if (
                ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.BLUETOOTH_SCAN) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                add(Manifest.permission.BLUETOOTH_SCAN)
            }
        }

        if (missingPermissions.isEmpty()) {
            bleServiceBindingController.bind()
        } else {
            AppLogger.i(TAG, "Requesting Bluetooth permissions: ${missingPermissions.joinToString()}")
            bluetoothPermissionLauncher.launch(missingPermissions.toTypedArray())
        }
    }

    /**
     * Wrapped in `runOnUiThread` so the fragment work runs on the main thread. For example, a
     * previous state of null followed by connected and READY sets `readyJustCompleted` to true. A
     * second identical state gives false, so the watch fetch runs once per transition into ready.
     */
    override fun onBleStateChanged(state: BleServiceState) {
        val previousState = latestBleState
        latestBleState = state
        val readyJustCompleted = state.connected &&
            state.setupState == BleSetupCoordinator.State.READY &&
            (
                previousState == null ||
                !previousState.connected ||
                previousState.setupState != BleSetupCoordinator.State.READY
            )

        // Status is pushed for every state, ready or not.
        runOnUiThread {
            val homeFragment =
                supportFragmentManager.findFragmentByTag("H2O HomeFragment") as? HomeFragment
            homeFragment?.updateDeviceStatus(state)
            // Settings redraws on resume before the rebind delivers a state, so it is redrawn here
            // too (after the scan it opened, for one).
            val settingsFragment =
                supportFragmentManager.findFragmentByTag("H2O SettingsFragment") as? SettingsFragment
            // Redrawn only while the settings fragment has a view, using the stored device data.
            settingsFragment?.view?.let { settingsFragment.setBluetoothStatus(it, Utils.getDeviceData(this), state) }
        }

        // Posted after the status update, so both run on the main thread in that order and the
        // status is current before the fetch.
        if (readyJustCompleted) {
            runOnUiThread {
                val homeFragment =
                    supportFragmentManager.findFragmentByTag("H2O HomeFragment") as? HomeFragment
                homeFragment?.fetchDataFromWatch()
            }
        }
    }

    /**
     * Runs once binding completes. If initialization fails, it shows a toast and stops. An already
     * connected and ready service means no transition will arrive, so data is fetched here. A
     * saved device that is neither connected nor reconnecting gets a connect attempt. Any other
     * case, such as an ongoing reconnect or no saved device, is left alone.
     */
    private fun onBleServiceConnected() {
        val service = bleMainClient()
        if (service == null) {
            Log.e(TAG, "BackgroundBleService unavailable after bind")
            return
        }

        Log.d(TAG, "onServiceConnected: SERVICE CONNECTED")

        if (!service.initialize()) {
            Toast.makeText(
                applicationContext,
                "Unable to initialize Bluetooth",
                Toast.LENGTH_LONG,
            ).show()
            return
        }

        val state = service.getBleServiceState()
        when {
            state.connected && state.setupState == BleSetupCoordinator.State.READY -> {
                val homeFragment =
                    supportFragmentManager.findFragmentByTag("H2O HomeFragment") as? HomeFragment
                homeFragment?.fetchDataFromWatch()
            }

            !state.deviceMac.isNullOrBlank() && !state.connected && !state.reconnecting -> {
                service.connectToSavedDevice("main_activity")
            }

            else -> Unit
        }
    }

    /**
     * Clearing the state makes the next ready state count as a fresh transition, and the home
     * screen shows no device.
     */
    private fun onBleServiceDisconnected() {
        latestBleState = null
        Log.d(TAG, "BackgroundBleService disconnected")
        val homeFragment =
            supportFragmentManager.findFragmentByTag("H2O HomeFragment") as? HomeFragment
        homeFragment?.updateDeviceStatus(null)
    }

    override fun ensureBleServiceBound() {
        ensureBluetoothPermissionsAndStartService()
    }

    override fun releaseBleServiceBinding() {
        bleServiceBindingController.unbind()
    }

    /**
     * The disconnect goes through the client while it is still bound, then the binding is released
     * and the service stopped. With no client, only the unbind and stop happen.
     */
    override fun stopBleService(reason: String, clearSavedDevice: Boolean) {
        Log.i(TAG, "Stopping BLE service: reason=$reason, clearSavedDevice=$clearSavedDevice")
        bleMainClient()?.disconnect(reason = reason, clearSavedDevice = clearSavedDevice)
        bleServiceBindingController.unbind()
        stopService(Intent(this, BackgroundBleService::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(
                this.getColor(R.color.primaryLight),
                this.getColor(R.color.primaryDark)
            ),
            navigationBarStyle = SystemBarStyle.light(
                this.getColor(R.color.white),
                this.getColor(R.color.white)
            )
        )
        setContentView(R.layout.activity_main)
        bleServiceBindingController = BleServiceBindingController(
            activity = this,
            stateObserver = this,
            telemetryObserver = this,
            onServiceConnected = ::onBleServiceConnected,
            onServiceDisconnected = ::onBleServiceDisconnected,
        )

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment together with its tag.
        if (savedInstanceState == null) { supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, HomeFragment(), "H2O HomeFragment").commit()
        }

        Log.e(TAG, "onCreate: ",)

        // Top and side insets go on the root; the bottom is 0 because the bottom navigation takes
        // the bottom inset as a margin instead.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, 0)
            insets
        }

        // Without BLE support nothing is bound, but the navigation is still set up.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(applicationContext, "Device not Supported", Toast.LENGTH_LONG).show()
        } else {
            ensureBluetoothPermissionsAndStartService()
        }
        setUpBottomNavigation()
    }

    @SuppressLint("ResourceType")
    fun setUpBottomNavigation() {
        bottomNavigationView = findViewById(R.id.bottomNavigationView)

        // The bottom margin equals the system bar inset, so the bar sits above the gesture or
        // navigation area.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigationView) { view, insets ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = systemBarInsets.bottom
            view.layoutParams = layoutParams
            insets // Return insets to let other listeners (if any) process them
        }

        val materialShapeDrawable = MaterialShapeDrawable()
        materialShapeDrawable.setFillColor(
            ColorStateList.valueOf(Color.WHITE)
        )

        materialShapeDrawable.setElevation(42f)

        materialShapeDrawable.shadowCompatibilityMode = MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS
        materialShapeDrawable.initializeElevationOverlay(H2OApplication.getContext())
        bottomNavigationView.background = materialShapeDrawable

        val bottomNavMenu = listOf(BottomNavigationData("Home",R.drawable.ic_home,
            R.drawable.ic_home_selected),
            BottomNavigationData("Analytics",R.drawable.ic_analytics,
                R.drawable.ic_analytics_selected),
            BottomNavigationData("Settings",R.drawable.ic_settings,
                R.drawable.ic_settings_selected))
        // Index 0 matches the home fragment committed in `onCreate`.
        val selectedItem = 0

        // Each tap builds a new fragment instance and replaces the container. Both `when` blocks
        // must stay aligned with the three menu entries, because a position outside 0 to 2 yields
        // null and `fragment!!` throws.
        val adapter = BottomNavigationAdapter(this, bottomNavMenu, selectedItem){ position ->
            val fragment: Fragment? = when (position) {
                0 -> HomeFragment()
                1 -> AnalyticsFragment()
                2 -> SettingsFragment()
                else -> null
            }
            val tag: String? = when (position) {
                0 -> "H2O HomeFragment"
                1 -> "H2O AnalyticsFragment"
                2 -> "H2O SettingsFragment"
                else -> null
            }

            supportFragmentManager.beginTransaction().replace(R.id.fragment_container,fragment!!,tag).commit()

        }
        // Scrolling is disabled in both directions so the three items stay fixed.
        bottomNavigationView.layoutManager = object :
            LinearLayoutManager(this,HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean = false
            override fun canScrollVertically(): Boolean = false
        }
        bottomNavigationView.adapter = adapter
    }

    // Any touch clears the chart highlight and hides its marker
     override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // This acts only while the home fragment is attached and has a marker view. The event is
        // still passed to `super`, so normal touch delivery continues after the reset.
        val homeFragment = supportFragmentManager.findFragmentByTag("H2O HomeFragment") as? HomeFragment
        if (homeFragment?.markerView != null) {
            val markerView = homeFragment.combinedChart.marker
            markerView?.refreshContent(null, null)
            homeFragment.combinedChart.highlightValue(null)  // Reset the highlight

            if (homeFragment.combinedChart.marker != null) {
                homeFragment.markerView?.visibility =
                    View.INVISIBLE  // Set visibility to INVISIBLE instead of GONE
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Binds only when battery optimizations are ignored and a device MAC is saved. In that case
     * monitoring is enabled, binding is requested, which may prompt for permissions, and the alarm
     * is set.
     */
    override fun onResume() {
        super.onResume()
        if (
            isIgnoringBatteryOptimizations() &&
            !Utils.getDeviceData(this)?.deviceMac.isNullOrBlank()
        ) {
            Utils.setMonitoringEnabled(this, true)
            ensureBleServiceBound()
            Utils.setAlarm(this)
        }
    }

    /**
     * This only drops the binding; stopping the service is left to `stopBleService`.
     */
    override fun onPause() {
        super.onPause()
        releaseBleServiceBinding()
    }

    /**
     * `isFinishing` excludes configuration changes, so monitoring and the alarm stay active across
     * rotation.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            Utils.setMonitoringEnabled(this, false)
            Utils.cancelAlarm(this)
        }
    }

    /**
     * The token result is only logged on success. Asking for the battery exemption here matters
     * because `onResume` binds only when that exemption is in place.
     */
    override fun onBleSatisfy() {
        super.onBleSatisfy()
        Log.e(TAG, "onBleSatisfy")

        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d("H2O HomeFragment", "Authenticated home data refresh requested")
            }
        })

        if (!isIgnoringBatteryOptimizations()) {
            requestBatteryOptimization()
        }
    }

    /**
     * Only non-null snapshot fields update the home screen, so a missing reading keeps the
     * previous text.
     */
    override fun onBlePresentationChanged(snapshot: BlePresentationSnapshot) {
        runOnUiThread {
            val homeFragment =
                supportFragmentManager.findFragmentByTag("H2O HomeFragment") as? HomeFragment
            snapshot.heartRate?.let { heartRate ->
                homeFragment?.updateHeartRate(heartRate.displayText)
            }
            snapshot.bodyTemperature?.let { bodyTemperature ->
                homeFragment?.updateBodyTemp(bodyTemperature.displayText)
            }
        }
    }
}
