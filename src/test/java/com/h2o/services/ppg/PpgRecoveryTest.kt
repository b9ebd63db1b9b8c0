/*
 * Exercises PPG stream recovery in three ways. PpgRecoveryCoordinator's stall and low-rate
 * handling is driven with a transport that logs "start" and "stop" and a listener that logs
 * restart and connection-recovery reasons, all into one ordered events list. PpgDecisionEngine is
 * fed events directly as a reducer. PpgStreamRecoveryCoordinator is checked over the monitoring
 * runtime and connection-recovery controller with FakeBleGateway. The coordinator's scheduler
 * reads SystemClock.uptimeMillis, which Robolectric advances together with the main looper, so
 * passMillis drives its timers.
 */
package com.h2o.services.ppg

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import com.h2o.services.FakeBleGateway
import com.h2o.services.ble.BleCommandLogger
import com.h2o.services.ble.DisconnectResult
import com.h2o.services.ppg.PpgConnectionRecoveryController.Result
import com.h2o.services.ppg.PpgConnectionRecoveryController.SignalDisposition
import com.h2o.services.ppg.PpgRecoveryCoordinator.ConnectionRecoveryReason
import com.h2o.services.ppg.PpgRecoveryCoordinator.RestartReason
import com.h2o.services.ppg.PpgRecoveryCoordinator.State
import com.h2o.services.ppg.domain.PpgDecisionEngine
import com.h2o.services.ppg.domain.PpgDomainEvent
import com.h2o.services.ppg.domain.PpgDomainState
import com.h2o.services.ppg.domain.PpgEffect
import com.h2o.services.ppg.domain.PpgRecoveryPolicy
import com.h2o.services.ppg.domain.PpgStopReason
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PpgRecoveryTest {
    private val events = mutableListOf<Any>()
    /**
     * Transport calls and listener reasons share one list, so their relative order can be
     * asserted.
     */
    private val coordinator = PpgRecoveryCoordinator(
        transportController = object : PpgRecoveryTransport {
            override fun start100Hz() = events.add("start")
            override fun stop() = events.add("stop")
        },
        listener = object : PpgRecoveryCoordinator.Listener {
            override fun isDeviceConnected() = true
            override fun isDescriptorReady() = true
            override fun isReconnecting() = false
            override fun isRecording() = true
            override fun onTransportRestarted(reason: RestartReason) { events += reason }
            override fun onConnectionRecoveryRequired(reason: ConnectionRecoveryReason) { events += reason }
        },
        diagnostics = AppPpgRecoveryDiagnostics(BleCommandLogger()),
        scheduler = AndroidPpgRecoveryScheduler(clock = SystemClock::uptimeMillis)
    )

    private fun passMillis(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A recording that is started and confirmed reaches STREAMING within 5 s.
     */
    private fun streaming() {
        coordinator.requestRecordingStart()
        coordinator.onRecordingStarted()
        passMillis(5_000)
        assertEquals(State.STREAMING, coordinator.state)
    }

    @Test
    fun stallRestartsTheTransportOncePerCooldown() {
        streaming()
        // A true result means the coordinator acted on the stall, and it moves to RESTARTING.
        assertTrue(coordinator.onStreamStalled(15_001))
        assertEquals(State.RESTARTING, coordinator.state)
        passMillis(6_000)
        // Within 6 s the transport is stopped, then started, and only then is the listener told
        // the reason.
        assertEquals(listOf("stop", "start", RestartReason.STREAM_STALL), events)
        assertEquals(State.STREAMING, coordinator.state)

        // Checked at once after the restart, so a second stall is ignored.
        assertFalse("within the 30 s cooldown", coordinator.onStreamStalled(15_001))
        passMillis(24_000)
        // 6,000 + 24,000 = 30,000 ms after the first restart, a stall is accepted again, and the
        // new "stop" shows a second restart has begun.
        assertTrue(coordinator.onStreamStalled(15_001))
        assertEquals(listOf("stop", "start", RestartReason.STREAM_STALL, "stop"), events)
    }

    @Test
    fun lowRateThatPersistsAfterARestartEscalatesToConnectionRecovery() {
        streaming()
        assertFalse(coordinator.onSampleRateMeasured(50.0, 100.0, 0))
        // The first low reading, 50 of 100, is not acted on; the second in a row restarts the
        // transport.
        assertTrue(coordinator.onSampleRateMeasured(50.0, 100.0, 0))
        passMillis(6_000)
        assertEquals(listOf("stop", "start", RestartReason.LOW_SAMPLE_RATE), events)

        coordinator.onSampleRateMeasured(50.0, 100.0, 0)
        assertTrue(coordinator.onSampleRateMeasured(50.0, 100.0, 0))
        // Low rate that continues after the restart escalates to connection recovery instead of
        // another restart.
        assertEquals(ConnectionRecoveryReason.SUSPECTED_DEVICE_MODE, events.last())

        coordinator.onSampleRateMeasured(50.0, 100.0, 0)
        coordinator.onSampleRateMeasured(50.0, 100.0, 0)
        // Two more low readings then move the coordinator to DEGRADED_PHYSICAL_MODE.
        assertEquals(State.DEGRADED_PHYSICAL_MODE, coordinator.state)
        coordinator.onSampleRateMeasured(100.0, 100.0, 0)
        assertEquals(State.STREAMING, coordinator.state)
        // A full-rate reading returns it to STREAMING, and the 4 events (stop, start,
        // LOW_SAMPLE_RATE, SUSPECTED_DEVICE_MODE) show the degraded phase added none.
        assertEquals(4, events.size)
    }

    @Test
    fun aNewRecordingsFirstTickTakesNoStallFromTheLastRecordingsPackets() {
        val engine = PpgDecisionEngine(PpgRecoveryPolicy(packetStallTimeoutMillis = 15_000L, monitoringIntervalMillis = 5_000L))
        var state = PpgDomainState()
        // Builds each event from the current activeGeneration, reduces it, and keeps the next
        // state.
        fun on(event: (Long) -> PpgDomainEvent) = engine.reduce(state, event(state.activeGeneration)).also { state = it.state }
        on { PpgDomainEvent.StartRequested(0L) }
        on { PpgDomainEvent.TransportStarted(0L, it) }
        on { PpgDomainEvent.PacketReceived(1_000L, it) }
        on { PpgDomainEvent.StopRequested(2_000L, PpgStopReason.USER) }
        on { PpgDomainEvent.FinalizationCompleted(2_000L) }
        on { PpgDomainEvent.StartRequested(60_000L) }
        on { PpgDomainEvent.TransportStarted(60_000L, it) }
        // The old recording's last packet was at 1,000, 64 s before this tick, but the new
        // recording started at 60,000, only 5,000 ms ago, which is under the 15,000 ms stall
        // timeout.
        val tick = on { PpgDomainEvent.MonitoringTick(65_000L, it) }
        // The only effect is the next tick, 5,000 ms out, for the current generation, so no stall
        // is raised.
        assertEquals(listOf(PpgEffect.ScheduleMonitoringTick(5_000L, state.activeGeneration)), tick.effects)
    }

    @Test
    fun lostLinkEndsConnectionRecoverySoTheNextOneCanDisconnect() {
        val ble = FakeBleGateway()
        // This flag drives the transport, the providers and the recovery operations alike, so one
        // switch stands for the link.
        var connected = true
        val monitoring = PpgMonitoringRuntimeFactory(
            transportController = buildPpgTransport(ble) { connected },
            commandLogger = BleCommandLogger(),
            streamMonitor = PpgStreamMonitor(),
            sampleRateMonitor = PpgSampleRateMonitor(),
            uiRateMonitor = PpgSampleRateMonitor(),
            deliveryMonitor = PpgDeliveryMonitor(),
            providers = PpgMonitoringRuntimeFactory.Providers(
                { true }, { connected }, { connected }, { true }, { false },
                { PpgPacketIngress.Snapshot(0, 0, 0, 0, 0) }, { 0 }, { 0L }
            ),
            callbacks = PpgMonitoringRuntimeFactory.Callbacks({}, {}, {}, {}, {})
        ).create()
        val disconnects = mutableListOf<String>()
        val connectionRecovery = PpgConnectionRecoveryController(object : PpgConnectionRecoveryController.Operations {
            override fun isRecording() = true
            override fun isConnected() = connected
            override fun isReconnectActive() = false
            override fun flushCsv() = true
            override fun prepareReconnect() {}
            override fun disconnect(reason: String) = DisconnectResult.DISCONNECTED.also { disconnects += reason }
        })
        val stream = PpgStreamRecoveryCoordinator(monitoring, connectionRecovery)

        assertEquals(Result.DISCONNECT_REQUESTED, connectionRecovery.request(ConnectionRecoveryReason.SUSPECTED_DEVICE_MODE))
        // A second request while the first is still active neither disconnects nor restarts.
        assertEquals(Result.ALREADY_ACTIVE, connectionRecovery.request(ConnectionRecoveryReason.SUSPECTED_DEVICE_MODE))
        connected = false
        val lost = stream.onTransportDisconnected()
        // Losing the link completes the active connection recovery.
        assertEquals(SignalDisposition.RECOVERY_COMPLETED, lost.connectionRecovery)
        assertEquals(State.DISCONNECTED, lost.recoveryState)

        connected = true
        assertEquals(State.WAITING_DESCRIPTOR, stream.onTransportConnected().recoveryState)
        assertEquals(State.RESTARTING, stream.onRecorderNotificationsReady().recoveryState)
        // On reconnect the coordinator waits for the descriptor and then restarts; so far the only
        // command sent is a PPG stop.
        assertEquals(listOf("stopPpg()"), ble.calls)
        assertEquals(Result.DISCONNECT_REQUESTED, connectionRecovery.request(ConnectionRecoveryReason.SUSPECTED_DEVICE_MODE))
        // Because the earlier recovery completed, a new request disconnects again, making two
        // disconnects in all.
        assertEquals(2, disconnects.size)
    }
}
