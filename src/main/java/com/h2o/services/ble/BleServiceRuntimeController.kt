/*
 * Manages a BLE service's foreground state and a self-renewing partial wake lock, with renewals
 * posted on a main-looper handler. startForeground and stopForeground call the injected actions
 * and track the foreground state, so repeated calls are skipped. acquireWakeLock enables renewal
 * and takes a 30-minute lock that is taken again every 25 minutes until releaseWakeLock turns
 * renewal off. destroy does both teardowns and drops pending handler work.
 */
package com.h2o.services.ble

import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager

import com.h2o.logging.AppLogger

internal class BleServiceRuntimeController(
    context: Context,
    private val notificationId: Int,
    private val createNotification: () -> Notification,
    private val startForegroundAction: (Int, Notification, Int?) -> Unit,
    private val stopForegroundAction: () -> Unit
) {
    private val applicationContext: Context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var foregroundStarted = false
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Gates renewal: the runnable and acquireOrRenewWakeLock do nothing once this is false, so a
     * renewal that already ran cannot bring the lock back after release.
     */
    private var wakeLockRenewalEnabled = false
    private val renewWakeLockRunnable = Runnable {
        if (!wakeLockRenewalEnabled) {
            AppLogger.d(TAG, "BLE wake lock renewal skipped: disabled")
            return@Runnable
        }
        AppLogger.d(TAG, "Renewing BLE wake lock")
        acquireOrRenewWakeLock()
    }

    fun startForeground() {
        if (foregroundStarted) {
            AppLogger.d(TAG, "BLE foreground start skipped: already started")
            return
        }
        val notification = createNotification()
        // The connected-device service type is passed only on API 29 (Q) and above; older versions
        // get null.
        val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        } else {
            null
        }
        try {
            startForegroundAction(notificationId, notification, serviceType)
            foregroundStarted = true
            AppLogger.i(TAG, "BLE foreground service started: serviceType=$serviceType")
        } catch (exception: Exception) {
            AppLogger.e(TAG, "Unable to start BLE foreground service", exception)
            throw exception
        }
    }

    fun acquireWakeLock() {
        if (wakeLockRenewalEnabled) {
            AppLogger.d(TAG, "BLE wake lock acquire skipped: renewal already enabled")
            return
        }
        wakeLockRenewalEnabled = true
        acquireOrRenewWakeLock()
    }

    private fun acquireOrRenewWakeLock() {
        if (!wakeLockRenewalEnabled) {
            return
        }
        // Removes any pending renewal so at most one is queued. For example, acquiring at t=0
        // schedules the next renewal at t=25 min, five minutes before the 30-minute timeout would
        // end the lock.
        handler.removeCallbacks(renewWakeLockRunnable)
        val activeWakeLock = wakeLock ?: createWakeLock().also { wakeLock = it }
        try {
            // Releasing and then acquiring again restarts the timeout; the lock is not reference
            // counted, so one release clears it.
            if (activeWakeLock.isHeld) {
                activeWakeLock.release()
            }
            activeWakeLock.acquire(WAKE_LOCK_TIMEOUT_MS)
            AppLogger.i(TAG, "BLE wake lock acquired/renewed: timeoutMs=$WAKE_LOCK_TIMEOUT_MS")
            handler.postDelayed(renewWakeLockRunnable, WAKE_LOCK_RENEW_INTERVAL_MS)
        } catch (exception: Exception) {
            AppLogger.e(TAG, "Unable to acquire or renew BLE wake lock", exception)
            // On failure the renewal is still rescheduled while renewal is enabled, so the attempt
            // is repeated after the interval.
            if (wakeLockRenewalEnabled) {
                handler.postDelayed(renewWakeLockRunnable, WAKE_LOCK_RENEW_INTERVAL_MS)
            }
        }
    }

    private fun createWakeLock(): PowerManager.WakeLock {
        val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG)
            .apply {
                setReferenceCounted(false)
            }
    }

    fun releaseWakeLock() {
        wakeLockRenewalEnabled = false
        handler.removeCallbacks(renewWakeLockRunnable)
        val activeWakeLock = wakeLock
        if (activeWakeLock?.isHeld == true) {
            try {
                activeWakeLock.release()
                AppLogger.i(TAG, "BLE wake lock released")
            } catch (exception: Exception) {
                AppLogger.w(TAG, "Unable to release BLE wake lock", exception)
            }
        }
        // Dropping the instance means the next acquire creates a new lock.
        wakeLock = null
    }

    fun stopForeground() {
        if (!foregroundStarted) {
            AppLogger.d(TAG, "BLE foreground stop skipped: already stopped")
            return
        }
        try {
            stopForegroundAction()
        } catch (exception: Exception) {
            AppLogger.w(TAG, "Unable to stop BLE foreground service", exception)
        } finally {
            // The flag is reset even when the stop action throws, so later stops are skipped.
            foregroundStarted = false
        }
    }

    /**
     * The wake lock goes first, then the foreground state; removing all callbacks afterwards
     * clears anything still queued on this handler.
     */
    fun destroy() {
        releaseWakeLock()
        stopForeground()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG = "H2O BleServiceRuntimeController"
        private const val WAKE_LOCK_TAG = "H2O::BleWakeLock"
        private const val WAKE_LOCK_TIMEOUT_MS = 30L * 60L * 1000L
        private const val WAKE_LOCK_RENEW_INTERVAL_MS = 25L * 60L * 1000L
    }
}
