package com.h2o.jobs

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.gzgamut.demo.SimulatedWearable
import com.h2o.App
import com.h2o.R
import com.h2o.activities.DeviceScanActivity
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.LoginRequest
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.responses.LoginResponse
import com.h2o.models.responses.SignUpResponse
import com.h2o.services.BackgroundBleService
import com.h2o.services.ble.BleServiceBinder
import com.h2o.services.ble.BleServiceClient
import com.h2o.services.persistence.PersistenceRepositories
import com.h2o.stubs.server.LocalBackend
import java.lang.reflect.Modifier
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * The phone the device and PPG jobs run on: permissions granted, Bluetooth LE on, battery
 * optimization off, the server stand-in up, and the BLE service created once and handed, with its
 * real binder, to every bindService of the screens' own BleServiceBindingController. The service
 * package is instrumented so that its wall-clock reads (reconnect timeout, PPG stream checks)
 * follow the looper clock that [idle] moves on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.h2o.services"])
abstract class DeviceJobsFixture {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var service: ServiceController<BackgroundBleService>
    protected val client: BleServiceClient get() = (service.get().onBind(Intent()) as BleServiceBinder).client

    @Before
    fun setUpPhone() {
        // The repositories are built once per process, on the context of the first test that asks.
        PersistenceRepositories::class.java.declaredFields.filter { Modifier.isVolatile(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, null) }
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        LocalBackend.startForApp()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        service = Robolectric.buildService(BackgroundBleService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BackgroundBleService::class.java), service.get().onBind(Intent()),
        )
    }

    @After
    fun tearDown() {
        // A test may have destroyed the service already, as the system would.
        runCatching { service.destroy() }
        SimulatedWearable.inRange = true
        SimulatedWearable.refuseDescriptorWrite = false
        SimulatedWearable.ppgStalled = false
    }

    protected fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Registers and signs in a user who works in pounds and weighs 70 kg. */
    protected fun signIn() = runBlocking {
        val api = RetrofitClient.instance.create(ApiService::class.java)
        val email = "jobs${System.nanoTime()}@example.com"
        val signUp = SignUpRequest("Ada", "Lee", email, "secret1", units = "imperial", weight_kg = 70.0)
        RetrofitClient.call({ api.postRegister(signUp) }, SignUpResponse::class.java)
        val login = RetrofitClient.call({ api.postLogin(LoginRequest(email, "secret1")) }, LoginResponse::class.java)
        val data = (login as ApiResult.Success).data
        App.context.userDetails = data.user
        App.context.token = data.token
    }

    protected fun openScan(from: String): ActivityController<DeviceScanActivity> =
        Robolectric.buildActivity(DeviceScanActivity::class.java, Intent(app, DeviceScanActivity::class.java).putExtra("from", from))
            .setup().also { idle(1_500) }

    /** Taps Connect on the scan list's first device. */
    protected fun pick(scan: ActivityController<DeviceScanActivity>) {
        scan.get().findViewById<RecyclerView>(R.id.rvDeviceScan).getChildAt(0)
            .findViewById<View>(R.id.btnDeviceConnect).performClick()
    }

    /** Pairs the wearable through the scan screen, as the first run does. */
    protected fun pairWearable() {
        val scan = openScan("logs")
        pick(scan)
        idle(2_000)
        assertTrue(scan.get().isFinishing)
        scan.pause().stop().destroy()
    }

    /** Starts a recording from the Logs screen: Start, a weight, OK. */
    protected fun startRecording() {
        tap("Start")
        type(screenTexts().first { it.startsWith("Enter weight") }, "70")
        tap("OK")
        idle(100)
    }

    /** The texts of the Compose nodes on screen, in the activity's window and any dialog over it. */
    protected fun screenTexts(): List<String> = composeNodes().flatMap { texts(it) }

    /** Taps the Compose node with [text] (or the clickable node holding it). */
    protected fun tap(text: String) {
        var node: SemanticsNode? = composeNodes().last { text in texts(it) }
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node.config[SemanticsActions.OnClick].action!!()
        idle(50)
    }

    private fun type(label: String, text: String) {
        composeNodes().last { label in texts(it) }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle(50)
    }

    private fun composeNodes(): List<SemanticsNode> {
        val windows = WindowManagerGlobal.getInstance().let { global -> global.viewRootNames.map { global.getRootView(it) } }
        fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        return windows.filter { it.isShown }.flatMap { views(it) }.filterIsInstance<RootForTest>()
            .flatMap { walk(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
}
