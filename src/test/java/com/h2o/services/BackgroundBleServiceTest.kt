/*
 * Runs BackgroundBleService under Robolectric with Bluetooth permissions granted, the adapter
 * enabled and a synchronous WorkManager. The test talks to the service only through the
 * BleServiceClient from its binder. Each test first scans for and sets up the simulated wearable.
 * The tests then cover forgetting the device and a failed setup, gating of vitals commands during
 * PPG recording, reconnect and its timeout, and CSV recording with its upload. Time moves only
 * through idle. SimulatedWearable's flags are shared across tests, so tearDown resets them.
 */
package com.h2o.services

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.gzgamut.demo.SimulatedWearable
import com.h2o.services.ble.BleRuntimeEventListener
import com.h2o.services.ble.BleServiceBinder
import com.h2o.services.ble.BleServiceClient
import com.h2o.services.ble.BleSetupCoordinator.State
import com.h2o.services.persistence.PersistenceRepositories
import com.h2o.services.upload.PpgUploadScheduler
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * The BLE service through its bound client, on the simulated wearable. The BLE package is
 * instrumented so that its wall-clock reads follow the main looper's clock (the reconnect timeout).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.h2o.services.ble"])
class BackgroundBleServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Read from the same persistence the service uses, so the test can check what the service
     * saved.
     */
    private val savedDevices = PersistenceRepositories.device(context)
    private lateinit var service: ServiceController<BackgroundBleService>
    private lateinit var client: BleServiceClient

    @Before
    fun setUp() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(context.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        // The synchronous executor makes enqueued work visible to getWorkInfosByTag straight away.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        service = Robolectric.buildService(BackgroundBleService::class.java).create()
        // onBind is called directly with an empty intent, and the binder is cast to reach the
        // client.
        client = (service.get().onBind(Intent()) as BleServiceBinder).client
        assertTrue(client.initialize())
    }

    @After
    fun tearDown() {
        service.destroy()
        SimulatedWearable.inRange = true
        // Resets the shared flags so a test that leaves the wearable out of range or refusing does
        // not break the next one.
        SimulatedWearable.refuseDescriptorWrite = false
    }

    @Test
    fun setupReachesReadyAndSavesTheDeviceAndARefusedDescriptorWriteFails() {
        setUpWearable()
        assertEquals(State.READY, client.getBleServiceState().setupState)
        assertEquals(SimulatedWearable.MAC, savedDevices.getSavedDevice()?.macAddress)

        assertTrue(client.disconnect("forget", clearSavedDevice = true))
        idle(500)
        // Disconnecting with clearSavedDevice removes the saved device.
        assertNull(savedDevices.getSavedDevice())
        SimulatedWearable.refuseDescriptorWrite = true
        // The device from the earlier scan is still listed, so no new scan is needed.
        assertTrue(client.startBleSetup(client.getScannedDevices().single()))
        idle(2_000)
        assertEquals(State.FAILED, client.getBleServiceState().setupState)
        assertEquals("BLE descriptor write failed", client.getBleServiceState().lastError)
        // A refused descriptor write ends setup in FAILED and saves no device.
        assertNull(savedDevices.getSavedDevice())
    }

    @Test
    fun vitalsCommandsAreRefusedWhilePpgRecords() {
        setUpWearable()
        assertTrue(client.requestBattery())
        idle(500)
        // A battery level arrives within 500 ms of the request.
        assertNotNull(client.getBleServiceState().batteryLevel)

        assertNotNull(client.startPpgRecording("ppg_data", 10))
        // While PPG records, battery and home-vitals requests are refused, but stopping home
        // vitals is still accepted.
        assertFalse(client.requestBattery())
        assertFalse(client.requestHomeVitals())
        assertTrue(client.stopHomeVitals())
        client.stopPpgRecording("done", sendStopCommand = true)
        // Once recording stops, home vitals can be requested again.
        assertTrue(client.requestHomeVitals())
    }

    @Test
    fun aDroppedLinkIsReconnectedOrReportedAtTimeoutAndAManualDisconnectIsNot() {
        setUpWearable()
        val events = mutableListOf<String>()
        client.setBleRuntimeEventListener(object : BleRuntimeEventListener {
            override fun onDeviceReconnected() { events += "reconnected" }
            override fun onDeviceReconnectionTimeout() { events += "timeout" }
        })

        SimulatedWearable.inRange = false
        idle(100)
        // Within 100 ms of leaving range the service is already reconnecting.
        assertTrue(client.getBleServiceState().reconnecting)
        SimulatedWearable.inRange = true
        idle(12_000)
        // Back in range, the link returns within 12 s and the listener hears exactly one
        // reconnect.
        assertEquals(listOf("reconnected"), events)
        assertEquals(State.READY, client.getBleServiceState().setupState)

        SimulatedWearable.inRange = false
        idle(30_000)
        assertTrue(client.getBleServiceState().reconnecting)
        idle(35_000)
        // Still reconnecting 30 s after the drop, but timed out by 65 s, so the timeout falls in
        // (30, 65] s.
        assertEquals(listOf("reconnected", "timeout"), events)
        assertFalse(client.getBleServiceState().reconnecting)

        SimulatedWearable.inRange = true
        assertTrue(client.connectToSavedDevice("test"))
        idle(1_000)
        // A user disconnect that keeps the saved device.
        assertTrue(client.disconnect("user", clearSavedDevice = false))
        idle(12_000)
        assertFalse(client.getBleServiceState().connected || client.getBleServiceState().reconnecting)
        // No reconnect follows a manual disconnect, and the saved device is kept.
        assertEquals(SimulatedWearable.MAC, savedDevices.getSavedDevice()?.macAddress)
    }

    @Test
    fun recordedFramesReachTheCsvAndTheStopQueuesItsUpload() {
        setUpWearable()
        val uri = client.startPpgRecording("ppg_data", 10)!!
        idle(2_000)
        // Stopping returns the same CSV uri that starting returned.
        assertEquals(uri, client.stopPpgRecording("done", sendStopCommand = true))

        val rows = context.contentResolver.openInputStream(uri)!!.bufferedReader().readLines()
        // About 2 s of frames plus a header row; a range is used instead of an exact count.
        assertTrue("rows=${rows.size}", rows.size in 15..25)
        // Every data row, with the header dropped, has "1" in its twelfth column.
        assertTrue(rows.drop(1).all { it.split(",")[11] == "1" })
        val uploads = WorkManager.getInstance(context).getWorkInfosByTag(PpgUploadScheduler.UPLOAD_TAG).get()
        // The stop enqueues exactly one upload under the scheduler's tag.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), uploads.map { it.state })
        assertTrue(client.isAutomaticPpgUploadInProgress)
    }

    /** Scans, picks the wearable and runs its setup. */
    private fun setUpWearable() {
        // Scans with a null argument and expects exactly one device after 1 s.
        assertTrue(client.startDeviceScan(null))
        idle(1_000)
        assertTrue(client.startBleSetup(client.getScannedDevices().single()))
        idle(2_000)
    }

    private fun idle(millis: Long) {
        // Advances the main looper's clock and runs the tasks that come due; the instrumented BLE
        // package reads its time from this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }
}
