/*
 * Owns the current vendor Movement and a generation counter that advances on every release, so a
 * value read from currentGeneration before a release no longer matches afterward. recreate tears
 * the old instance down through release and asks the supplied factory for a new one tagged with
 * the new generation. release clears the reference and bumps the counter first, then destroys the
 * scan controller, stops scanning, optionally disconnects and closes the vendor GATT through
 * reflection, logging failures instead of throwing them.
 */
package com.h2o.services.ble.vendor

import com.gzgamut.demo.helper.NoConnectException
import com.gzgamut.demo.model.Movement
import com.h2o.logging.AppLogger

/**
 * The factory receives the generation the new Movement belongs to; destroyScanController runs on
 * every release, even when no Movement is held.
 */
class VendorMovementController(
    private val createMovement: (Long) -> Movement,
    private val destroyScanController: () -> Unit,
) {
    private var movement: Movement? = null
    private var generation: Long = 0L

    fun current(): Movement? = movement

    fun currentGeneration(): Long = generation

    fun recreate(reason: String) {
        release("recreate_$reason", tryDisconnect = false)
        // release has already added one, so each recreate moves the counter by two: from 0,
        // release makes 1, this line makes 2, and the factory gets 2.
        generation += 1L
        movement = createMovement(generation)
        AppLogger.i(TAG, "New Movement generation created: generation=$generation, reason=$reason")
    }

    fun release(reason: String, tryDisconnect: Boolean) {
        val oldMovement = movement
        val oldGeneration = generation
        // Reference and counter change before any teardown call, so if a later step throws, the
        // controller already reports no Movement and a new generation.
        movement = null
        generation++
        destroyScanController()

        if (oldMovement == null) {
            AppLogger.d(TAG, "Movement release skipped: none active, reason=$reason")
            return
        }

        try {
            // Each teardown step has its own catch, so a failure in one still lets the later steps
            // run.
            oldMovement.stopScan()
        } catch (e: Exception) {
            AppLogger.w(TAG, "Movement stopScan during release ignored: reason=$reason", e)
        }

        if (tryDisconnect) {
            try {
                oldMovement.disconnectDevice(true)
            } catch (e: NoConnectException) {
                AppLogger.d(TAG, "Movement disconnect during release skipped: already disconnected, reason=$reason")
            } catch (e: Exception) {
                AppLogger.w(TAG, "Movement disconnect during release failed: reason=$reason", e)
            }
        }

        // Runs whether or not a disconnect was tried, so recreate, which passes tryDisconnect
        // false, still closes the old GATT.
        closeVendorGatt(oldMovement, reason)

        AppLogger.i(TAG, "Old Movement released: generation=$oldGeneration, reason=$reason")
    }

    /**
     * Forgets the Movement without stopping, disconnecting, closing or advancing the generation.
     */
    fun clearReference() {
        movement = null
    }

    /**
     * Uses exact field names with no type fallback or caching and calls the public close found by
     * getMethod; a renamed field or a missing method ends in the logged warning.
     */
    private fun closeVendorGatt(oldMovement: Movement, reason: String) {
        // Close the vendor BleHelper's GATT through reflection on its private fields.
        try {
            val sdkField = oldMovement.javaClass.getDeclaredField("sdk").apply {
                isAccessible = true
            }
            val sdk = sdkField.get(oldMovement) ?: run {
                AppLogger.d(TAG, "Vendor SDK close skipped: sdk null, reason=$reason")
                return
            }
            val bleHelperField = sdk.javaClass.getDeclaredField("mBleHelper").apply {
                isAccessible = true
            }
            val bleHelper = bleHelperField.get(sdk) ?: run {
                AppLogger.d(TAG, "Vendor SDK close skipped: BleHelper null, reason=$reason")
                return
            }
            val closeMethod = bleHelper.javaClass.getMethod("close")
            closeMethod.invoke(bleHelper)
            AppLogger.i(TAG, "Vendor BleHelper GATT closed: reason=$reason")
        } catch (e: Exception) {
            AppLogger.w(TAG, "Unable to close vendor BleHelper GATT: reason=$reason", e)
        }
    }

    companion object {
        private const val TAG = "H2O BleMovementController"
    }
}
