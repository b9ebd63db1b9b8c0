/*
 * Checks how BatteryController matches replies to requests, using FakeBleGateway, which records
 * each call as its name plus arguments and answers true for boolean methods. A reply counts only
 * after a request, only once, only with the expected bytes, and only within 5 s on Robolectric's
 * clock.
 */
package com.h2o.services.battery

import android.app.Application
import com.h2o.services.FakeBleGateway
import com.h2o.services.ble.BleCommandLogger
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

// Instrumenting the package puts its System.currentTimeMillis on Robolectric's clock, so the
// 5 s reply window can be passed without waiting.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.h2o.services.battery"])
class BatteryControllerTest {
    private val ble = FakeBleGateway()
    /**
     * The listener always reports connected and not reconnecting, so link state never changes the
     * outcome here.
     */
    private val controller = BatteryController(ble.gateway, object : BatteryController.Listener {
        override fun isDeviceConnected() = true
        override fun isReconnecting() = false
    }, BleCommandLogger())

    @Test
    fun replyIsB0ThenATenfoldLevelThenZerosWithinFiveSeconds() {
        // Before any request, even a well-formed reply yields null.
        assertNull("nothing asked for", controller.parseResponse(packet(0xB0, 50, 0, 0)))
        assertTrue(controller.requestBatteryLevel())
        // One call is recorded, formatted as name plus an empty argument list.
        assertEquals(listOf("requestBattery()"), ble.calls)
        assertNull(controller.parseResponse(packet(0xB1, 50, 0, 0)))
        assertNull(controller.parseResponse(packet(0xB0, 55, 0, 0)))
        // A wrong first byte, a second byte of 55, and a non-zero last byte are each refused,
        // while the request is left waiting.
        assertNull(controller.parseResponse(packet(0xB0, 50, 0, 1)))
        // The matching reply returns 50, the second byte as given.
        assertEquals(50, controller.parseResponse(packet(0xB0, 50, 0, 0)))
        // The first match uses up the request.
        assertNull("answered once", controller.parseResponse(packet(0xB0, 50, 0, 0)))

        controller.requestBatteryLevel()
        ShadowSystemClock.advanceBy(Duration.ofMillis(5_001))
        // 5001 ms is just past the 5 s window, so a reply to the second request is dropped.
        assertNull("too late", controller.parseResponse(packet(0xB0, 60, 0, 0)))
    }

    /**
     * Taking Ints lets 0xB0 be written without a cast; toByte wraps 176 to -80.
     */
    private fun packet(vararg bytes: Int) = ByteArray(bytes.size) { bytes[it].toByte() }
}
